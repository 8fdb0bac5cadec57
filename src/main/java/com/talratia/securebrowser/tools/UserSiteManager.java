/*
 * Runs a SiteCheckTask on an AsyncTask and reports progress and the result to a SiteListener on
 * the UI thread. The caller sets task and listener, then calls start; the worker hands itself to
 * the task and runs its steps until one stops the chain or the run is cancelled. CancelableDialog
 * cancels the worker and aborts any open network request when Back is pressed.
 */
package com.talratia.securebrowser.tools;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talratia.securebrowser.ProgressTextDialog;

/**
 * Handles several aspects of user site adding
 *
 */
public final class UserSiteManager {
	public SiteCheckTask task; 
	public boolean running = false;
	public Activity activity;
	public SiteListener listener;
	SiteTask worker;
	
	final class SiteTask extends AsyncTask<SiteCheckTask, String, SiteCheckTask.ResultHolder> {
		public final void reportProgress(String ...progress) {
			publishProgress(progress);
		}
		
		@Override
		protected final void onProgressUpdate(String[] progress) {
			listener.onProgress(progress[0]);
		}
		
		/**
		 * Starts at task.stepIndex rather than zero and moves past each executed step, so a later
		 * run goes on after the step that stopped the previous one.
		 */
		@Override
		protected final SiteCheckTask.ResultHolder doInBackground(SiteCheckTask... tasks) {
			SiteCheckTask task = tasks[0];
			task.worker = this;
			SiteCheckTask.ResultHolder result = task.result;
			boolean keepGoing = true;
			int len = task.steps.size();
			while (task.stepIndex < len && keepGoing && !isCancelled()) {
				keepGoing = task.steps.get(task.stepIndex).execute();
				++task.stepIndex;
			}
			
			return result;
		}
		
		/**
		 * Runs on cancel in place of onPostExecute; overwrites the status with CANCELLED so the
		 * listener still gets a result.
		 */
		@Override
		protected final void onCancelled() {
			running = false;
			if (null != listener) {
				task.result.status = SiteCheckTask.CANCELLED;
				listener.onResult(task.result);
			}
		}
		
		@Override
		protected final void onPostExecute(SiteCheckTask.ResultHolder result) {
			// Keeps a cancelled run from reporting twice, since onCancelled already reports it.
			if (!isCancelled()) {
				running = false;
				if (listener != null) {
					listener.onResult(result);
				}
			}
		}
	}
	
	/**
	 * Callbacks informing about site check operations
	 *
	 */
	public interface SiteListener {
		public void onResult(SiteCheckTask.ResultHolder result); 
		public void onProgress(String msg);
		public void onStarted();
	}
	
	public final class CancelableDialog extends ProgressTextDialog {
		public CancelableDialog(Context context, String msg) {
			super(context, msg);
		}
		
		@Override
		public final void onBackPressed() {
			// cancel(true) only stops the loop between steps, so the open request is aborted too
			// to end a blocking probe, and any favicon download is cancelled.
			worker.cancel(true);
			SiteCheckTask.SiteInfo info = task.site;
			if (info.request != null) {
				info.request.abort();
			}
			FaviconCache.cancel();
			super.onBackPressed();
		}
	}
	
	public UserSiteManager(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * A start while already running is only logged. onStarted is called before each new run.
	 */
	public final void start() {
		// listener must be set before start, since onStarted is called without a null check.
		if (!running) {
			running = true;
			listener.onStarted();
			worker = new SiteTask();
			worker.execute(task);
		}
		else {
			Log.e("user_site_manager", "user-site manager resumed out of sequance");
		}
	}
}
