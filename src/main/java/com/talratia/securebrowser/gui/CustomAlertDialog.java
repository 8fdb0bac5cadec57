/*
 * Shows a small activity that displays an event message taken from the launching intent's
 * "eventText" extra, with an OK button that closes it.
 */
package com.talratia.securebrowser.gui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talratia.securebrowser.R;

/**
 * This class serves as an alert dialog when sending events.
 */
public class CustomAlertDialog extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_alert_dialog_layout);
        final Button ok = (Button) findViewById(R.id.buttonOkCustomAlertDialog);
        if (ok != null)
        {
            ok.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    // Closing the activity is the only action the button performs.
                    finish();
                }
            });
        }
        TextView textView = (TextView) findViewById(R.id.textViewCustomAlertDialog);
        // The message comes from the intent's string extra, which is null when the launcher did
        // not supply one.
        final String eventMessage = getIntent().getStringExtra("eventText");

        if (eventMessage != null && textView!=null) {
            textView.setText(eventMessage);
        } else {

            // Fallback shown when no event text was passed.
            textView.setText("An event was sent, cannot retrieve event details");
        }
    }
}
