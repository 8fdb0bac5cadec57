/*
 * Shows a cancelable list dialog with four support options and acts on the one picked. Options 0
 * and 3 open a page in the in-app browser activity, 1 sends a recommendation through a share
 * chooser, and 2 opens the about screen. The fragment is its own click listener, so each `which`
 * index matches the order of the titles built in onCreateDialog.
 */
package com.talratia.securebrowser;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Html;

import com.talratia.securebrowser.browser.activity_browser;
import com.talratia.securebrowser.tools.branding_info;

import java.util.Locale;

/**
 * This class shows the support menu with options.
 */
public final class SupportMenuFragment extends DialogFragment implements
		DialogInterface.OnClickListener {
	/**
	 * Creates a new instance of this fragment.
	 * 
	 * @return SupportMenuFragment instance.
	 */
	public static SupportMenuFragment newInstance() {
		// Needs no arguments, since onCreateDialog reads everything from the activity.
		return new SupportMenuFragment();
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		final FragmentActivity activity = getActivity();
		Intent intent;
		// The index is the item's position in menuTitles, so reordering either list changes which
		// action runs.
		switch (which) {
		case 0:
			// Contact support --> open the support page in the browser activity
			intent = new Intent(activity, activity_browser.class);
			// read the support url from whisk_application
			intent.putExtra("url", ((whisk_application) activity
					.getApplication()).getGeneralInfo()._support_url);
			// SINGLE_TOP with CLEAR_TOP reuses a browser activity already in the task instead of
			// stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					+ Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivityForResult(intent, 1);
			break;

		case 1:
			// Recommend to a friend option is selected.
			// The activity is checked here because the fragment may already be detached when the
			// click arrives.
			if (activity != null) {
				intent = new Intent(Intent.ACTION_SEND);
				// The HTML body goes through Html.fromHtml, so mail apps receive styled text that
				// can carry the download link.
				intent.setType("text/html");
				final branding_info info = new branding_info();
				intent.putExtra(
						Intent.EXTRA_SUBJECT,
						activity.getString(R.string.recommend_mail_subject,
								activity.getString(R.string.branded_app_name)));
				intent.putExtra(
						Intent.EXTRA_TEXT,
						Html.fromHtml(activity.getString(
								R.string.recommend_mail_content,
								activity.getString(R.string.branded_app_name),
								info._download_link)));
				// The chooser lets the user pick any app that accepts ACTION_SEND.
				activity.startActivity(Intent.createChooser(intent, activity
						.getString(R.string.dialog_title_chooser_title)));
			}

			break;
		case 2:
			// About option is chosen.
			intent = new Intent(activity, activity_about.class);
			activity.startActivity(intent);
			break;
		case 3:
			// License agreement option is selected.
			final Resources res = activity.getResources();
			final Configuration config = res.getConfiguration();
			// Only the language code is appended, so a device set to German adds locale=de.
			final Locale locale = config.locale;
			final String language = locale.getLanguage();
			final String seURL = "https://www.vendor.example/support/mobile/EULA-for-Mobile-Browser?locale="
					+ language;
			intent = new Intent(activity, activity_browser.class);
			intent.putExtra("url", seURL);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					+ Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// The order of these titles sets the `which` values handled in onClick.
		final String[] menuTitles = { getActivity().getString(R.string.menu_support_contact_support),
				getActivity().getString(R.string.menu_support_recommend),
				getActivity().getString(R.string.menu_support_about),
				getActivity().getString(R.string.menu_support_license_agreement) };

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		// A cancelable dialog can be dismissed by back or an outside touch without calling
		// onClick.
		builder.setCancelable(true);
		builder.setItems(menuTitles, this);

		final AlertDialog dialog = builder.create();
		// The slide animation is set on the window attributes before the dialog is shown.
		dialog.getWindow().getAttributes().windowAnimations = R.style.SlideFromTopAnimation;
		return dialog;
	}
}
