/*
 * Builds AlertDialogs whose message text is drawn at a fixed 13sp. The size is applied from a show
 * listener, since the message view is looked up only when the dialog is shown.
 */
package com.talratia.securebrowser.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * This class is used to set the text size of alert dialog messages
 */
public final class TextSizeAlertDialogBuilder extends AlertDialog.Builder {

    public TextSizeAlertDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public final AlertDialog create() {
        final AlertDialog dialog = super.create();
        // This replaces any show listener on the dialog, so callers setting their own later would
        // drop the resize.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialogInterface) {
                TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                // Scaled pixels follow the user's font-size setting, so 13 is scaled rather than
                // fixed in physical pixels.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }
        });
        return dialog;
    }
}
