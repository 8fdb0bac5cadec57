/*
 * Shows a site checkup warning as a wrap-sized dialog with a message, an optional custom title, a
 * cancel button and a continue link. Callers tell the two outcomes apart once it closes. Choosing
 * to go on sets continueClicked and then dismisses. Otherwise cancel() runs the cancel listener
 * and dismisses with the flag still false. A dismiss listener therefore sees both outcomes and has
 * to read continueClicked to know which one happened.
 */
package com.talratia.securebrowser.browser;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talratia.securebrowser.R;

public final class SiteCheckupAlertDialog extends AppCompatDialog {
    /**
     * Package-visible flag, read by the owner's dismiss listener after the dialog closes. Only the
     * two click handlers below set it.
     */
    boolean continueClicked;
    public Button cancelButton;
    public TextView continueLink;
    private TextView titleView;
    private boolean hideCustomTitle;
    private boolean allowContinue;
    private TextView messageView;

    public SiteCheckupAlertDialog(Context context, boolean hideCustomTitle) {
        super(context, R.style.WhiskDialog);
        // The window sizes to the layout.
        this.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(R.layout.site_checkup_alert_dialog);
        this.allowContinue = false;
        this.hideCustomTitle = hideCustomTitle;
        this.titleView = (TextView)this.findViewById(R.id.custom_title);
        this.cancelButton = (Button)this.findViewById(R.id.site_checkup_alert_dialog_cancel_button);
        this.messageView = (TextView)this.findViewById(R.id.site_checkup_alert_dialog_message);
        this.continueLink = (TextView)this.findViewById(R.id.site_checkup_alert_dialog_continue_link);
        this.continueLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The flag is set before dismiss(), so the dismiss listener that dismiss()
                // triggers already sees it as true.
                SiteCheckupAlertDialog.this.continueClicked = true;
                SiteCheckupAlertDialog.this.dismiss();
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if(SiteCheckupAlertDialog.this.allowContinue) {
                    SiteCheckupAlertDialog.this.continueClicked = true;
                    SiteCheckupAlertDialog.this.dismiss();
                }
                else {
                    // cancel() fires the cancel listener and then dismisses, leaving
                    // continueClicked false.
                    SiteCheckupAlertDialog.this.cancel();
                }

            }
        });
    }

    public final void setMessage(String text) {
        this.messageView.setText(text);
    }

    public final void setCancelText(String text) {
        this.cancelButton.setText(text);
    }

    @Override
    public final void setTitle(int titleId) {
        super.setTitle(titleId);
        // With hideCustomTitle set, only the window title changes and the custom title view keeps
        // whatever visibility the layout gives it.
        if(!this.hideCustomTitle) {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(titleId);
        }

    }

    @Override
    public final void setTitle(CharSequence title) {
        // Same handling as the resource-id overload, for literal text.
        super.setTitle(title);
        if(!this.hideCustomTitle) {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(title);
        }

    }
}
