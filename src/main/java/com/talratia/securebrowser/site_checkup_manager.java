package com.talratia.securebrowser;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.talratia.securebrowser.browser.SiteCheckupAlertDialog;
import com.talratia.securebrowser.jni.native_services;
import com.talratia.securebrowser.jni.natives;
import com.talratia.securebrowser.plugins.riskscore.RiskDetailsActivity;
import com.talratia.securebrowser.plugins.riskscore.RiskScorePlugin;
import com.talratia.securebrowser.plugins.riskscore.items.RiskItem;
import com.talratia.securebrowser.tools.UrlTracker;

import java.util.ArrayList;

/**
 * Shows the progress and alert dialogs for a site checkup run by native code on a worker thread.
 * Dialog work is posted to the activity's UI thread, and the worker blocks until that work is
 * done.
 */
public final class site_checkup_manager {

	/**
	 * Both locks are static, so they are shared by every manager. abortLock keeps an abort from
	 * overlapping native init or shutdown. workerLock lets only one checkup thread use the native
	 * library at a time.
	 */
	private static Object abortLock = new Object();
	private static Object workerLock = new Object();
	
	public checkup_thread currentCheckup = null;
	public UrlTracker checkupInfo  = null;

	private boolean backEnabled;
	
	
	/**
	 * These dialogs are static so they can be reused across managers. checkOwnerActivity drops one
	 * whenever its owner is not this activity.
	 */
	public static SiteCheckupDialog progressDialog = null;
	public static SiteCheckupAlertDialog failureDialog = null;
	Activity activity;
	

	public static void resetStatics() {
	}

	public site_checkup_manager(Activity _activity) {
		activity = _activity;
		backEnabled = false;
	}
	
	/**
	 * Returns null if the dialog belongs to another activity, so the caller builds a new one. The
	 * old dialog is not dismissed here.
	 */
	private Dialog checkOwnerActivity(Dialog dialog) {
		if (dialog != null && dialog.getOwnerActivity() != activity) {
			log.logDebug("Dialog needs to be recreated for the new activity");
			dialog = null;
		}
		
		return dialog;
	}
	
	/**
	 * Runs a dialog task on the UI thread.
	 * Mode 1 signals completion once the task has executed,
	 * mode 2 signals completion once the dialog is dismissed.
	 */
	private final class UiWaiter implements Runnable {
		
		private DialogHandle task;
		private int mode;
		boolean done = false;
		
		public UiWaiter (DialogHandle _task, int _mode) {
			task = _task;
			mode = _mode;
		}
		
		/**
		 * Sets the flag and notifies under the waiter's monitor. The thread in runOnUiAndWait
		 * checks done under the same monitor, so the signal cannot be lost between its check and
		 * its wait.
		 */
		private void signalDone() {
			synchronized (this) {
				done = true;
				this.notifyAll();
			}
		}
		
		@Override
		public final void run() {
			// The callback has to be set before execute, because execute attaches the dismiss
			// listener only when a callback is present.
			if (mode == 2) {
				task.setCallback(new DismissCallback() {
					@Override
					public final void onComplete() {
						signalDone();
					}
				});
			}
			
			task.execute();
			
			if (mode == 1) {
				signalDone();
			}
		}
	}
	
	/**
	 * Builds or reuses the dialog for dialogId, then applies action. Subclasses customise it
	 * through onBeforeShow or onCustomAction.
	 */
	public class DialogTask implements DialogHandle {
		// Parameters
		protected int dialogId;
		protected int action;
		
		// Callback
		protected DismissCallback dismissCallback = null;
		
		// Dialog data
		protected Dialog dialog;
		
		
		public DialogTask(int _dialogId, int _action) {
			dialogId = _dialogId;
			action = _action;
		}
		
		protected void onBeforeShow() {
			
		}
		
		@Override
		public final void setCallback(DismissCallback _callback) {
			dismissCallback = _callback;
		}
		
		protected void onCustomAction() {
			
		}
		
		@Override
		public final void execute() {
			
			
			log.logDebug("DIALOG_HANDLER STARTING WITH DIALOG " + dialogId + " ACTION " + action);
			
			// Dialog ids: 1 progress, 2 failure alert with risk details, 3 failure alert,
			// 4 timeout alert, 5 failure alert with malware details
			switch (dialogId) {
			case 1:
				progressDialog = (SiteCheckupDialog) checkOwnerActivity(progressDialog);
				if (progressDialog == null) {
					
					log.logDebug("Creating progress dialog...");
					progressDialog = new SiteCheckupDialog(activity);
					progressDialog.setOwnerActivity(activity);
					
					// Hook the cancel event to the abort function
					progressDialog.setOnCancelListener(
							new DialogInterface.OnCancelListener() {
								
								@Override
								public final void onCancel(DialogInterface dialog) {
									abortCheckup(true);
									
									resetStatics();
								}
							}
					);
				}
				dialog = progressDialog;
				break;
			case 5:
			case 2:
			case 3:
				// Ids 2 and 5 get the "learn more" button. Id 5 also looks for the malware risk
				// when cancelled.
				boolean forRiskDetails = dialogId == 2 || dialogId == 5;
				boolean showMalwareRiskDetails = dialogId == 5;
				
				// The button text and cancel listener are set only when the dialog is created. A
				// reused dialog keeps the flags it was created with.
				failureDialog = (SiteCheckupAlertDialog) checkOwnerActivity(failureDialog);
				if (failureDialog == null) {
					failureDialog = new SiteCheckupAlertDialog(activity, backEnabled);
					
					failureDialog.setTitle(R.string.dialog_title_checkup_failed);
					failureDialog.setCancelable(true);
					
					String button_text;
					button_text = activity.getString(forRiskDetails ? R.string.checkup_alert_cancel_learn_more : R.string.checkup_alert_cancel_get_me_out);
					
					
					failureDialog.setCancelText(button_text);
					failureDialog.setOnCancelListener(
						new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface dialog) {
								log.logDebug("FAILURE DIALOG ON-CANCEL LISTENER STARTING...");
								
								abortCheckup(true);
								resetStatics();
								
								RiskScorePlugin riskScore = (RiskScorePlugin) native_services.get_whisk_application().getPlugin("risk_score_plugin");
								ArrayList<RiskItem> details = new ArrayList<RiskItem>();
								int malwareIndex = 0;
								for (RiskItem risk : riskScore.risks) {
									if (risk.isEnabled()) {
										if (!risk.isGood())
											details.add(risk);
									}
								}
								
								boolean foundMalware = false;
								if (showMalwareRiskDetails) {
									// Stops at the first item whose id is "malware.any", ignoring
									// case. If there is none, malwareIndex ends equal to details.size() and
									// foundMalware stays false.
									while (!foundMalware && details.size() > malwareIndex) {
										if (details.get(malwareIndex).getId().equalsIgnoreCase("malware.any")) {
											foundMalware = true;
										} else {
											malwareIndex++;
										}
									}
								}
								
								Intent intent = null;
								if (!showMalwareRiskDetails || !foundMalware) {
									
									intent = null;
									
										// Exactly one failing risk opens its details directly.
										// Zero or several open the dashboard instead: "riskdash"
										// for risk dialogs, "bookmarksPluginDash" for a plain
										// failure.
										if (forRiskDetails && details.size() == 1) {
											RiskItem item = details.get(0);
											intent = new Intent(activity, RiskDetailsActivity.class);
											intent.putExtra("risk", item);
											intent.putExtra("false", true);
										}
									
									if (intent == null) {
										intent = new Intent(activity, activity_dashboards.class);
										intent.putExtra("dashboard.activatepage", forRiskDetails ? "riskdash" : "bookmarksPluginDash");
									}
								} else {
									intent = new Intent(activity, RiskDetailsActivity.class);
									intent.putExtra("risk", details.get(malwareIndex));
									intent.putExtra("false", true);
								}
						
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								if (intent != null) {
									activity.startActivity(intent);
								}
								log.logDebug("FAILURE DIALOG ON-CANCEL LISTENER ENDING...");
							}
						}
						
					);
					
				}
				dialog = failureDialog;
				break;
			case 4:
				// The timeout alert is not kept in a static, so every task builds a new one.
				// Hiding the continue link leaves only the OK button.
				SiteCheckupAlertDialog alert = new SiteCheckupAlertDialog(activity, backEnabled);
				dialog = alert;
				alert.setTitle(R.string.dialog_title_checkup_failed);
				alert.setCancelable(true);
				
				String button_text;
				button_text = activity.getString(R.string.button_ok);
				
				alert.continueLink.setVisibility(View.INVISIBLE);
				alert.cancelButton.setText(button_text);
				
				break;
			}
			
			
			// Set only in mode 2, where the dismissal is what releases the waiting worker.
			if (dismissCallback != null)
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public final void onDismiss(DialogInterface dialog) {
						dismissCallback.onComplete();
					}
				});
				
			
			// Actions: 1 show, 2 dismiss, 3 custom update
			switch (action) {
			case 1:
				onBeforeShow();
				dialog.show();
				break;
			case 2:
				dialog.dismiss();
				break;
			// Updates the dialog in place without showing or dismissing it.
			case 3:
				onCustomAction();
				break;
			}
			
			log.logDebug("DIALOG_HANDLER ENDING FOR DIALOG " + dialogId + " ACTION " + action);
		}
	}
	
	interface DismissCallback {
		void onComplete();
	}
	
	private interface DialogHandle {
		void setCallback(DismissCallback callback);
		void execute();
	}
	
	/**
	 * Blocks the calling thread until the UI task signals. In mode 2 a call from the UI thread
	 * would block the very thread that must deliver the dismiss. An interrupt ends the wait early,
	 * and the method returns even if the task has not finished.
	 */
	public final void runOnUiAndWait(DialogHandle handler, int mode) {
		UiWaiter waiter = new UiWaiter(handler, mode);

		activity.runOnUiThread(waiter);
		synchronized (waiter) {
			try {
				while (!waiter.done) 
					waiter.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Signals to the native part that it should abort.
	 */
	public final void abortCheckup(boolean abortActivity) {
		// Called from the dialogs' cancel listeners on the UI thread, which is why the dialog is
		// dismissed directly.
		// Read once, because the worker clears the field when its checkup ends.
		checkup_thread checkup = currentCheckup;
		if (checkup != null) {
			// Announce that Java is aborting this checkup
			log.logDebug("JAVA ABORT STARTING");
			
			// Hide progress window in case it's showing
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			// Request abort from native side.
			checkup.abort();
			
			// We won't be needing the thread anymore, so forget it...
			currentCheckup = null;
		}
		
		// Finishes the activity even when no checkup is running.
		if (abortActivity) {
			activity.finish();
		}
	}
	
	
	/**
	 * Wrapper for native service interface.
	 * Allows calls into Java to be made from within native code.
	 * 
	 * The native code calls back into the following methods:
	 * 
	 *   on_start_checkup()           // Do something in preparation of the checkup
	 *   on_start_checkup_stage(...)  // Indicate a sub stage of the checkup has begun
	 *   on_end_checkup_stage(...)    // Indicate a sub stage of the checkup has ended
	 *   on_end_checkup()             // Close down things that were opened in on_start_checkup
	 */
	public class checkup_thread extends Thread {
		
		/**
		 * Set under abortLock by abort. Once it is true, every native callback returns without
		 * touching the dialogs.
		 */
		private volatile boolean _aborted = false;
		private String _url;
		
		
		public checkup_thread(String url) {
			_url = url;
		}
		
		/**
		 * Signal to the worker thread that it should abort.
		 */
		public void abort() {
			// Holding abortLock keeps this from interleaving with checkupInit or checkupShutdown.
			// An abort that arrives before init makes run skip init entirely.
			synchronized (abortLock) {
				_aborted = true;
				
				natives.checkupAbort();
			}
		}
		
		/**
		 * Return the abort status of this checkup.
		 */
		public boolean is_aborted() {
			return _aborted;
		}
		
		public void on_abort_checkup() {
			if (_aborted) {
				log.logDebug("NOT PASSING - on_abort_checkup");
			} else {
				log.logDebug("on_abort_checkup");
				// Hide the progress dialog
				runOnUiAndWait(new DialogTask(1, 2), 1);
				log.logDebug("on_abort_checkup X");
			}
		}
		
		public void on_end_checkup() {
			if (_aborted) {
				log.logDebug("NOT PASSING - on_end_checkup");
			} else {
				log.logDebug("on_end_checkup");
				// Hide the progress dialog
				runOnUiAndWait(new DialogTask(1, 2), 1);
				log.logDebug("on_end_checkup X");
				log.logDebug("checkup ended, about to set _current_checkup to NULL");
				// Only a normal end clears currentCheckup here. An abort clears it in
				// abortCheckup.
				currentCheckup = null;
			}
		}
		
		public void on_end_checkup_stage(String stage_name, int stage_code, String message) {
			if (_aborted) {
				log.logDebug("NOT PASSING - on_end_checkup_stage");
			} else {
				log.logDebug("on_end_checkup_stage " + stage_code);
				
				// If this stage indicates that the scan raised a warning flag,
				// show alert to user, and let him decide what to do.
				if (stage_code == 2) {
					
					int templateId = 2;
					if (message.equals("timeout"))
						templateId = 3;
					
					String messageTemplate = "";
					switch (templateId) {
					case 1:
						messageTemplate = "checkup.stage_label.";
						break;
					case 2:
						messageTemplate = "checkup.failure_alert.";
						break;
					case 3:
						messageTemplate = "checkup.timeout_alert.";
						break;
					}
					
					String inferredName = messageTemplate + stage_name; 
					// getIdentifier returns 0 when no such string exists, so the raw stage name is
					// shown instead.
					int resId = activity.getResources().getIdentifier(inferredName, "string", activity.getPackageName());
					final String alertText = (resId > 0) ? (activity.getResources().getString(resId)) : (stage_name);
					
					int dialogId = 3;
					if (message.equals("timeout")) {
						dialogId = 4;
					} else {
						// The malware prefix must be tested first, because it also starts with
						// "risklist.".
						if (stage_name.startsWith("risklist.malware")) {
							
							dialogId = 5;
						} else {
						
							if (stage_name.startsWith("risklist.")) {
								dialogId = 2;
							} 
						}
					}
					
					// Show dialog from main thread and
					// wait in the background thread until it is dismissed.
					
					
					runOnUiAndWait(new DialogTask(dialogId, 1) {
						@Override
						protected final void onBeforeShow() {
							super.onBeforeShow();
							((SiteCheckupAlertDialog) dialog).setMessage(alertText);
						}
						
					}, 2);
				}
				
				log.logDebug("on_end_checkup_stage X " + stage_code);
			}
		}
		
		public void on_start_checkup() {
			if (_aborted) {
				log.logDebug("NOT PASSING - on_start_checkup");
			} else {
				log.logDebug("on_start_checkup");
				// Show the dialog from the main thread.
				runOnUiAndWait(new DialogTask(1, 1) {
					@Override
					protected final void onBeforeShow() {
						super.onBeforeShow();
						SiteCheckupDialog siteDialog = ((SiteCheckupDialog) dialog);
						
						siteDialog.setTitle(activity.getResources().getString(R.string.app_name));
						// checkupInfo must be set before the checkup starts, because its site
						// title fills the heading.
						String title = activity.getResources().getString(R.string.site_checkup_dialog_title, checkupInfo.site._title);
						siteDialog.titleView.setText(title);
					}
				}, 1);
				log.logDebug("on_start_checkup X");
			}
		}
		
		public void on_start_checkup_stage(String stage_name) {
			if (_aborted) {
				log.logDebug("NOT PASSING - on_start_checkup_stage");
			} else {
				// Always 1 here, so the label resource is "checkup.stage_label.<stage>".
				int templateId = 1;
				
				String messageTemplate = "";
				switch (templateId) {
				case 1:
					messageTemplate = "checkup.stage_label.";
					break;
				case 2:
					messageTemplate = "checkup.failure_alert.";
					break;
				case 3:
					messageTemplate = "checkup.timeout_alert.";
					break;
				}
				
				String inferredName = messageTemplate + stage_name; 
				int resId = activity.getResources().getIdentifier(inferredName, "string", activity.getPackageName());
				final String stageText  = (resId > 0) ? (activity.getResources().getString(resId)) : (stage_name);
				
				
				// Update the stage label of the progress dialog from the main thread.
				log.logDebug("on_start_checkup_stage " + stage_name);
				runOnUiAndWait(new DialogTask(1, 3) {
					
					
					@Override
					protected final void onCustomAction() {
						((SiteCheckupDialog) dialog).messageView.setText(stageText);
					}
					
				}, 1);
				
				log.logDebug("on_start_checkup_stage X " + stage_name);
			}
		}
		
		@Override
		public void run() {
			log.logDebug("WORKER THREAD RUN STARTING...");
			// Only one checkup uses the native library at a time.
			
			synchronized (workerLock) {
				
				// Init must not overlap with an abort from the main thread.
				synchronized (abortLock) {
					// Skip init if an abort was already requested.
					if (_aborted)
						return;
					
					// Passes this thread so native code can call back into the on_* methods.
					natives.checkupInit(this, _url);
				}
				
				
				// Start scanning.
				log.logDebug("Do in background starts");
				// Runs outside abortLock so an abort can reach natives.checkupAbort while the scan
				// is in progress.
				natives.checkupRun();
				log.logDebug("Do in background about to return");
				synchronized (abortLock) {
					// Under abortLock so shutdown cannot race an abort.
					natives.checkupShutdown();
				}
			}
			
		}
	}
}
