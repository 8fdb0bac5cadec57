package com.talratia.securebrowser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.talratia.securebrowser.dialog.ConfirmDialogFragment;

/**
 * Activity with a message that is used when Rapport fails to init.
 * activity_display_failure_message
 */
public class activity_display_failure_message extends AppCompatActivity implements ConfirmDialogFragment.DialogListener {
	/**
	 * Static, so the event is sent at most once per process, even if this activity is shown
	 * several times.
	 */
	private static boolean failureEventSent = false;
	
	/**
	 * Implemented in native code, whose library must already be loaded when this is called.
	 */
	public native void send_failure_event(String eventName, int tasRc);

	@Override
	public final void onCancelled(final DialogFragment fragment) {
	}

	@Override
	public final void onNegativeClick(final DialogFragment fragment) {
	}

	@Override
	public final void onPositiveClick(final DialogFragment fragment) {
		finish();
	}

	/* (non-Javadoc)
	 * This is the first method that is called when this \ Activity is created.
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Intent i = getIntent();
		final int rc = i.getIntExtra("com.talratia.securebrowser.FailureTasRC", 0);
		// Only code -10 selects the architecture message. Any other code, including the default 0
		// when the extra is missing, selects the general one.
		final int textId = (rc != -10) ? R.string.failed_init_general : R.string.failed_init_arch;
		final ConfirmDialogFragment dlg = ConfirmDialogFragment.create(
					getResources().getString(R.string.app_name),
					getResources().getString(textId),
					getResources().getString(R.string.button_ok), 
					false, 
					false);
		dlg.show(getSupportFragmentManager(), "alert_not_supported");
		
		// Sending also needs the intent's "CanSendEvent" flag, which defaults to false.
		if (!failureEventSent && i.getBooleanExtra("com.talratia.securebrowser.CanSendEvent", false)) {
			send_failure_event("mobile_rapport_install_failed", rc);
			failureEventSent = true;
		}
	}
}
