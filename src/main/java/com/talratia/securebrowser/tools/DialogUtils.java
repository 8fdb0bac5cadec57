/*
 * Static helpers for an Activity: wiping cached browser data from the app's data directory,
 * storing and reading the default dashboard in the private "app_prefs" preferences, and showing
 * simple OK dialogs. Both dashboard setters go through saveDashboard, which writes the name and
 * URL keys that getDefaultDashboardUrl later reads. clearCache deletes the xwalk data twice, first
 * at once and again after a delay. runOnMainThread shares one lazily created main-looper Handler
 * across all callers.
 */
package com.talratia.securebrowser.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.talratia.securebrowser.R;
import com.talratia.securebrowser.dialog.ConfirmDialogFragment;
import com.talratia.securebrowser.gui.TextSizeAlertDialogBuilder;

import java.io.File;

public final class DialogUtils {
	/**
	 * Must be called on a thread with a Looper, since new Handler() binds to the calling thread's
	 * looper; the second pass runs on that same thread 500 ms later.
	 */
	public static void clearCache(final Activity ctx) {
		String dataDir = ctx.getApplicationInfo().dataDir;
		
		deleteRecursive(new File(dataDir, "cache"));
		deleteRecursive(new File(dataDir, "app_xwalkcore/Default"));

		// clear the xwalk data once more after a short delay
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				deleteRecursive(new File(dataDir, "app_xwalkcore/Default"));
			}
		}, 500);
	}

	/**
	 * Saves without showing the confirmation dialog; the fragment's activity supplies the
	 * preferences.
	 */
	public static void setDefaultDashboardFromFragment(Fragment frag, String name, String url) {
		saveDashboard(frag.getActivity(), frag, name, url, false);
	}

	/**
	 * A null or empty name leaves the stored values untouched, but the confirmation dialog is
	 * still shown when doAlert is true. commit writes synchronously, so the values are stored
	 * before any dialog appears.
	 */
	private static void saveDashboard(FragmentActivity ctx, Fragment frag, final String name, String url, boolean doAlert) {
		if (name != null && !name.isEmpty()) {
			final String KEY_DEFAULT_DASHBOARD = "defaultDashboard";
			final String KEY_DEFAULT_DASHBOARD_URL = "defaultDashboardURL";
			SharedPreferences pref = ctx.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = pref.edit();
			ed.putString(KEY_DEFAULT_DASHBOARD, name);
			ed.putString(KEY_DEFAULT_DASHBOARD_URL, url); 
			ed.commit();
		}

		if (doAlert) {
			ConfirmDialogFragment dlg = ConfirmDialogFragment.create(
					ctx.getResources().getString(R.string.activity_dashboard_alert_set_as_default_title),
					ctx.getResources().getString(R.string.activity_dashboard_alert_set_as_default_text),
					ctx.getResources().getString(R.string.activity_dashboard_alert_set_as_default_button_ok),
					true, true);
			// Ties the dialog's result to a fragment only when one was given; setDefaultDashboard
			// passes null.
			if (null != frag)
				dlg.setTargetFragment(frag, 0);
			dlg.show(ctx.getSupportFragmentManager(), "startupPageDialog");
		}
	}
	
	/**
	 * Saves and then shows the set-as-default confirmation.
	 */
	public static void setDefaultDashboard(FragmentActivity ctx, String name, String url) {
		saveDashboard(ctx, null, name, url, true);
	}
	
	/**
	 * args fill the format placeholders of the textId string. If the activity is finishing, the
	 * dialog is created but never shown.
	 */
	public static void showAlert(final Activity activity, int textId, final Object... args) {
		TextSizeAlertDialogBuilder alert = new TextSizeAlertDialogBuilder(activity);
			alert.setTitle(R.string.app_name);
			alert.setMessage(activity.getResources().getString(textId, args));
			alert.setCancelable(true);
			alert.setPositiveButton(R.string.button_ok, null);
			final Dialog dlg = alert.create();
			if (!activity.isFinishing()) {
				dlg.setOwnerActivity(activity);
				dlg.show();
			}
	}

	/**
	 * Goes through the fragment manager under the tag "alert_ok"; showTitle is passed on to the
	 * dialog.
	 */
	public static void showOkAlert(FragmentActivity ctx, int titleId, int textId, boolean showTitle, final Object... args) {
		ConfirmDialogFragment dlg = ConfirmDialogFragment.create(ctx.getResources().getString(titleId),
				ctx.getResources().getString(textId, args),
				ctx.getResources().getString(R.string.button_ok), showTitle, true);
		dlg.show(ctx.getSupportFragmentManager(), "alert_ok");
	}

	private static Handler mainHandler = null;
	/**
	 * synchronized so two threads can't both create the handler. The runnable is always queued,
	 * even when called from the main thread, so it runs after the current message rather than
	 * inline.
	 */
	public synchronized static void runOnMainThread(Runnable r) {
		if (null == mainHandler)
			mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(r);
	}
	
	/**
	 * Returns null until saveDashboard has stored a URL under the same key.
	 */
	public static String getDefaultDashboardUrl(Activity activity) {
		SharedPreferences pref = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
		return pref.getString("defaultDashboardURL", null);
	}
	
	/**
	 * For a directory, deletes every child depth-first but not the directory itself, and reports
	 * true whatever the children's results; for anything else returns File.delete's result.
	 */
	private static boolean deleteRecursive(File f) {
		boolean deleted = false;
		if (f != null && f.isDirectory()) {
			String[] children = f.list();
			for (int i = 0; i < children.length; ++i) {
				deleteRecursive(new File(f, children[i]));
			}
			deleted = true;
		}
		else {
			deleted = f.delete();
		}
		return deleted;
	}
}
