/*
 * Non-cancelable dialog in the curtain style that shows a fixed message from the simple
 * progress-text layout; the text is set once in the constructor.
 */
package com.talratia.securebrowser;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class ProgressTextDialog extends Dialog {

    // the displayed text
    TextView messageView;

    public ProgressTextDialog(Context context, String message) {

        super(context, R.style.CurtainDialogStyle);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View buttonsLayout = layoutInflater.inflate(R.layout.dialog_simple_progress_text, null);
        messageView = (TextView) buttonsLayout.findViewById(R.id.textView);
        messageView.setText(message);

        setContentView(buttonsLayout);

        // Back and outside touches cannot dismiss it, so the caller must call dismiss.
        setCancelable(false);
    }
}
