package com.talratia.securebrowser;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.ImageView;

import com.talratia.securebrowser.gui.TextSizeAlertDialogBuilder;
import com.talratia.securebrowser.jni.natives;
import com.talratia.securebrowser.model.model;
import com.talratia.securebrowser.tools.DialogUtils;
import com.talratia.securebrowser.tools.EntryPointList;
import com.talratia.securebrowser.tools.SiteCheckTask;
import com.talratia.securebrowser.tools.UserSiteManager;

/**
 * displays a dialog for adding a user site to the site list
 * activity_add
 */
public class activity_add extends site_list_activity implements UserSiteManager.SiteListener {

	/** List item that opens the dialog for adding a user site. */
	private model.entry_point             addEntryPoint;

	/**
	 * Preference file and keys used to keep the result alert's title, message and arguments across
	 * onDestroy and onCreate.
	 */
	private String                        prefsName = "activity_add_dlg";
	private String                        messageKey = "alert_message";
	private String                        titleKey = "alert_title";
	private String                        argsLengthKey = "alert_args_length";
	/**
	 * Arguments are stored one per key, e.g. index 0 as "alert_arg_0" and index 1 as
	 * "alert_arg_1".
	 */
	private String                        argKeyFormat = "alert_arg_%d";

	private int                           messageResId;
	private int                           titleResId;

	/** The title of the site to add. */
	private String                        pendingName = null;

	/** The url of the site to add. */
	private String                        pendingUrl = null;

	private Object[]                      messageArgs;
  private UserSiteManager               userSiteManager = new UserSiteManager(this);
  private ProgressTextDialog            progressDialog;
  private boolean                       showSslWarning = true;
	/**
	 * Ids for the managed dialogs. They must stay distinct, and must not collide with ids the
	 * superclass handles in onCreateDialog.
	 */
	private final int                     dialogEnterName        = 1;
	private final int                     dialogAddSiteConfirm   = 2;
	private final int                     dialogWarningConfirm   = 3;
	private final int                     dialogNoSslWarning     = 4;
	private final int                     dialogProgress         = 5;
	private final int                     dialogResultAlert      = 6;
	private final int                     dialogNoSslError         = 7;
	
	/**
	 * With warning false this offers the secured site; declining it opens the warning form.
	 * Declining the warning continues with the unsecured site.
	 */
	private Dialog createConfirmDialog(final boolean warning) {
		TextSizeAlertDialogBuilder builder = new TextSizeAlertDialogBuilder(activity_add.this);
		String url;

		if (!warning) {
			builder.setTitle(R.string.dialog_title_add_site);
			url = userSiteManager.task.url;
			builder.setMessage(getResources().getString(R.string.dialog_text_secured_site_available, url));
		} else {
			builder.setTitle(R.string.dialog_title_warning);
			url = userSiteManager.task.url;
			builder.setMessage(getResources().getString(R.string.dialog_text_secured_site_available_warning, url));
		}
		builder.setCancelable(true);
		builder.setPositiveButton(getResources().getString(R.string.button_text_use_secured), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
        userSiteManager.start();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.button_text_keep_unsecured), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (warning) {
          // Turning the flag off makes the next status 2 in onResult restart the task without
          // showing the no-SSL dialog. onResult turns the flag back on afterwards.
          showSslWarning = false;
					// reset site
          userSiteManager.task.site.redirected = false;
          userSiteManager.task.site.reachable = false;
          userSiteManager.task.site.trusted = true;
          userSiteManager.task.site.resolvedUrl = null;
					// continue
          userSiteManager.start();
				} else {
					showDialog(dialogWarningConfirm);
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
		return builder.create();
	}
	
	private void finishWithEntryPoint(model.entry_point_ref epRef) {
		Intent i = new Intent();
		// The caller receives the new entry point through the "added_entrypoint_ref" extra, which
		// holds the ref's _data.
		i.putExtra("added_entrypoint_ref", epRef._data);
		setResult(RESULT_OK, i);
		finish();
	}

	/* (non-Javadoc)
	 * @see com.talratia.securebrowser.site_list_activity#createEntryPointSource()
	 */
	@Override
	protected final EntryPointList createEntryPointSource() {
		EntryPointList epList = EntryPointList.loadAll();
		// A synthetic item is put first in the list. It is recognised later by identity (==), not
		// by name, in onEntryPointClicked and loadEntryPointIcon.
		addEntryPoint = new model.entry_point();
		addEntryPoint._name = getResources().getString(R.string.add_user_site_list_item);
		epList.entryPoints.add(0, addEntryPoint);
		return epList;
	}

	/* (non-Javadoc)
	 * @see com.talratia.securebrowser.site_list_activity#onEntryPointClicked(com.talratia.securebrowser.model.entry_point)
	 */
	@Override
	protected final void onEntryPointClicked(model.entry_point ep) {
		if (ep == addEntryPoint) {
			showDialog(dialogEnterName);
			return;
		}

		final whisk_application app = (whisk_application)getApplication();
		model.entry_point liveEp = new model.entry_point();
		// A fresh copy is loaded from native storage. A false return means the entry point no
		// longer exists, and the activity closes as cancelled.
		if (natives.getEntryPoint(ep._site._id, ep._id, liveEp, true)) {
			// The name is checked first, then the URL, then the storage insert, which reports a
			// duplicate as -1. Only when all three pass is the activity finished with a result.
			if (app.getHomeEntries().is_name_exists(liveEp._name)) {
				DialogUtils.showAlert(this, R.string.msg_site_name_exists, liveEp._name);
				return;
			}

			if (app.getHomeEntries().is_url_exists(liveEp._home_url)) {
				DialogUtils.showAlert(this, R.string.dialog_text_url_exists, liveEp._home_url);
				return;
			}

			if (app.getLocalStorage().addEntryPoint(liveEp) == -1) {
				DialogUtils.showAlert(this, R.string.msg_site_exists);
				return;
			}
			
			finishWithEntryPoint(liveEp._ref);

		} else {
			DialogUtils.showAlert(this, R.string.msg_entry_point_deleted);
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/* (non-Javadoc)
	 * @see com.talratia.securebrowser.site_list_activity#loadEntryPointIcon(com.talratia.securebrowser.model.entry_point, android.widget.ImageView)
	 */
	@Override
	protected final void loadEntryPointIcon(model.entry_point ep, ImageView v) {
		if (ep == addEntryPoint) {
			v.setImageResource(R.drawable.ic_add_user_site);
		} else {
			super.loadEntryPointIcon(ep, v);
		}
	}

	@Override
	public final void onResult(SiteCheckTask.ResultHolder r) {
		// The progress dialog is removed before any status is handled. The field is cleared so
		// onProgress stops writing to it.
		removeDialog(dialogProgress);
		progressDialog = null;
		switch (r.status) {
		case 0: {
			final model.user_site userSite = r.userSite;
			final whisk_application app = (whisk_application)getApplication();
			app.getLocalStorage().saveUserSite(userSite);
			finishWithEntryPoint(userSite.get_entry_point()._ref);
			// finish() does not end this method, so the pending values are still cleared after it.
			pendingName = null;
			pendingUrl = null;
			break;
		}

		case -1: {
			// These are kept in fields because the alert is built later in onCreateDialog and
			// onPrepareDialog, and onDestroy persists them.
			titleResId = r.titleRes;
			messageResId = r.messageRes;
			messageArgs = r.args;
			showDialog(dialogResultAlert);
			break;
		}

		case 1: {
			showDialog(dialogAddSiteConfirm);
			break;
		}

		case 2: {
			if (showSslWarning) {
				messageResId = R.string.dialog_text_no_ssl_warning;
				showDialog(dialogNoSslWarning);
			} else {
        // Restarts once without the warning, then turns it back on so that only this single status
        // 2 skips the dialog.
        userSiteManager.start();
        showSslWarning = true;
			}
			break;
		}

		case 3: {
			// The name dialog reopens only if a submission is pending; its fields are refilled in
			// onPrepareDialog.
			if (pendingName != null) {
				showDialog(dialogEnterName);
			}
			break;
		}

		case 4: {
			messageResId = R.string.dialog_text_no_ssl_error;
			showDialog(dialogNoSslError);
			break;
		}
		}
	}

	@Override
	public final void onProgress(String progress) {
		// The progress dialog may not exist yet or may have been removed, so updates without it
		// are dropped.
		if (progressDialog != null) {
			progressDialog.messageView.setText(progress);
		}
	}

	@Override
	public final void onStarted() {
		showDialog(dialogProgress);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set when the activity is recreated after a configuration change, because
		// onRetainNonConfigurationInstance returns the old activity. Its manager is reused so a
		// running check survives, and the activity and listener are reattached to this instance.
		Object retained = getLastNonConfigurationInstance();
		if (retained != null) {
      userSiteManager = ((activity_add) retained).userSiteManager;
      userSiteManager.activity = this;
		} else {
			removeDialog(dialogProgress);
			progressDialog = null;
		}
		userSiteManager.listener = this;

		// Restores what onDestroy saved. Missing keys give ids of 0 and no arguments, and a
		// missing argument comes back as "".
		SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		messageResId = prefs.getInt(messageKey, 0);
		titleResId = prefs.getInt(titleKey, 0);
		int length = prefs.getInt(argsLengthKey, 0);
		Object[] args = new Object[length]; 
		for (int i = 0; i < length; i++) {
			args[i] = prefs.getString(String.format(argKeyFormat, i), "");
		}
		messageArgs = args;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;

		switch (id) {
		case dialogNoSslWarning:
		case dialogNoSslError:
			TextSizeAlertDialogBuilder builder = new TextSizeAlertDialogBuilder(activity_add.this);
			builder.setTitle(getResources().getString(R.string.dialog_title_warning));
			builder.setMessage(getResources().getString(messageResId, userSiteManager.task.url));
			builder.setCancelable(true);
			builder.setPositiveButton(getResources().getString(R.string.button_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
          userSiteManager.start();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.button_no), null);
			dialog = builder.create();
			break;

		case dialogEnterName:
			dialog = new AddUserSiteDialog(this) {

				// The values are kept as pending so the name dialog can be refilled after an error
				// or when status 3 is returned. A new task is made only while no task is running.
				protected final void onSiteSubmitted(String name, String url) {
					pendingName = name;
					pendingUrl = url;
          if (!userSiteManager.running) {
            userSiteManager.task = new SiteCheckTask(userSiteManager.activity, name, url);
            userSiteManager.start();
          } else {
            Log.e("user_site_manager", "user-site manager started out of sequance");
          }
				}
			};
			break;

		case dialogAddSiteConfirm:
			dialog = createConfirmDialog(false);
			break;
			
		case dialogWarningConfirm:
			dialog = createConfirmDialog(true);
			break;

		case dialogProgress:
			// The progress dialog is an inner-class instance bound to the current manager.
			progressDialog = userSiteManager.new CancelableDialog(this, getResources().getString(R.string.dialog_text_add_site_progress));
			dialog = progressDialog;
			break;

		case dialogResultAlert:
			TextSizeAlertDialogBuilder resultAlertBuilder = new TextSizeAlertDialogBuilder(activity_add.this);
			resultAlertBuilder.setCancelable(true);
			resultAlertBuilder.setTitle(titleResId);
			resultAlertBuilder.setMessage(getResources().getString(messageResId, messageArgs));
			resultAlertBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (pendingName != null) {
						showDialog(dialogEnterName);
					}
				}
			});
			dialog = resultAlertBuilder.create();
			break;

		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();

		e.putInt(messageKey, messageResId);
		e.putInt(titleKey, titleResId);
		// The full argument count is saved, but only String arguments are written. Any other
		// argument comes back as "" in onCreate.
		e.putInt(argsLengthKey, messageArgs.length);
		for (int i = 0; i < messageArgs.length; i++) {
			Object arg = messageArgs[i];
			if (arg instanceof String) {
				e.putString(String.format(argKeyFormat, i), (String)arg);
			}
		}
		e.commit();

		// The listener is detached so a task that finishes after destroy does not report to this
		// instance. The next onCreate attaches the new one.
		userSiteManager.listener = null;
    super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		natives.clearDNSCache();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Managed dialogs are reused between shows, so content that changes per show is reset here
		// rather than in onCreateDialog.
		super.onPrepareDialog(id, dialog);
		final AddUserSiteDialog dlg;
		switch (id) {

		case dialogResultAlert:
			dialog.setTitle(titleResId);
			((AlertDialog)dialog).setMessage(getResources().getString(messageResId, messageArgs));
			break;

		case dialogEnterName:
			dlg = (AddUserSiteDialog)dialog;
			// The pending values are used once and then cleared, so the next plain open starts
			// with empty fields.
			if (pendingName != null) {
				dlg.urlInput.setText(pendingUrl);
	            dlg.urlInput.requestFocus();
	            dlg.titleInput.setText(pendingName);
	            dlg.titleEditedByUser = true;
	            pendingName = null;
	            pendingUrl = null;
			} else {
				dlg.urlInput.setText("");
	            dlg.urlInput.requestFocus();
				dlg.titleInput.setText("");
	            dlg.titleEditedByUser = false;
			}
			break;

		case dialogNoSslWarning:
			((AlertDialog)dialog).setMessage(getResources().getString(R.string.dialog_text_no_ssl_warning, userSiteManager.task.url));
			break;
			
		case dialogNoSslError:
			((AlertDialog)dialog).setMessage(getResources().getString(R.string.dialog_text_no_ssl_error, userSiteManager.task.url));
			break;
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The whole activity is retained, but onCreate only reads its userSiteManager.
		return this;
	}
}
