/*
 * Dialog that collects a title and URL for a new user site and, when OK is pressed, passes both
 * (trimmed) to the overridable onSiteSubmitted hook and closes. Until the user types into the
 * title field, every URL change refills the title with a name derived natively from the URL. The
 * titleEditedByUser flag tracks this and survives instance-state save and restore. The OK button
 * is enabled only while the URL is non-empty, rechecked on each URL change and on start.
 */
package com.talratia.securebrowser;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.talratia.securebrowser.jni.natives;

public class AddUserSiteDialog extends AppCompatDialog {
    /**
     * True once the title text has changed other than through the URL autofill; while false, URL
     * edits overwrite the title.
     */
    boolean titleEditedByUser;
    EditText titleInput;
    EditText urlInput;
    private Button okButton;

    /**
     * Empty hook for subclasses; both fields arrive trimmed of surrounding whitespace, so "  News
     * " arrives as "News".
     */
    protected void onSiteSubmitted(String title, String url) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved state nests the dialog's own bundle under "super" (see onSaveInstanceState),
        // so it is unwrapped before being passed up.
        super.onCreate(savedInstanceState != null ? savedInstanceState.getBundle("super") : null);

        getWindow()
                .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setContentView(R.layout.dialog_add_user_site);

        titleInput = (EditText) findViewById(R.id.add_site_title);
        urlInput = (EditText) findViewById(R.id.url);
        okButton = (Button) findViewById(R.id.ok);

        // Enabled here unconditionally; onStart calls updateOkButton, which disables it again if
        // the URL is empty.
        okButton.setEnabled(true);
        okButton.setClickable(true);
        okButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AddUserSiteDialog.this.onSiteSubmitted(
                                AddUserSiteDialog.this.titleInput.getText().toString().trim(),
                                AddUserSiteDialog.this.urlInput.getText().toString().trim());
                        AddUserSiteDialog.this.dismiss();
                    }
                });

        urlInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        updateOkButton();
                    }

                    @Override
                    public void beforeTextChanged(
                            CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }
                });

        titleInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        titleEditedByUser = true;
                    }

                    @Override
                    public void beforeTextChanged(
                            CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }
                });

        ((Button) findViewById(R.id.cancel))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AddUserSiteDialog.this.dismiss();
                    }
                });

        setTitle(R.string.new_user_site_title);
        setCancelable(true);
        // Starts false so that typing a URL fills the title until the user edits it.
        titleEditedByUser = false;
    }

    public AddUserSiteDialog(Activity activity) {
        super(activity, R.style.WhiskDialog);
    }

    private void updateOkButton() {
        if (!titleEditedByUser) {
            titleInput.setText(natives.deriveSiteNameFromUrl(urlInput.getText().toString()));
            // setText above fires the title watcher, which sets the flag to true; resetting it
            // keeps autofill active, so typing a URL character by character refreshes the title
            // after each keystroke.
            titleEditedByUser = false;
        }

        // Only length is checked, so any non-empty text enables OK.
        boolean enable = urlInput.getText().length() > 0;
        okButton.setClickable(enable);
        okButton.setEnabled(enable);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState.getBundle("super"));
        if (savedInstanceState != null) {
            titleEditedByUser = savedInstanceState.getBoolean("title_input_by_user");
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putBundle("super", super.onSaveInstanceState());
        bundle.putBoolean("title_input_by_user", titleEditedByUser);
        return bundle;
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateOkButton();
    }
}
