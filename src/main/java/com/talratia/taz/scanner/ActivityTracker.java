/*
 * Application lifecycle callbacks that act only when an activity resumes: the resumed activity is
 * handed to SystemServices, and then the collector's listeners are notified. Every other callback
 * does nothing.
 */
package com.talratia.taz.scanner;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the resumed activity, so the collector's listeners (TouchScanner) attach to each new
 * screen.
 */
final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
	private final SystemServices scanContext;
	private final ScanCollector collector;

	ActivityTracker(SystemServices scanContext, ScanCollector collector) {
		this.scanContext = scanContext;
		this.collector = collector;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// The activity is stored before notifyListeners runs, so a listener that reads it from
		// scanContext sees the resumed one.
		scanContext.setActivity(activity);
		collector.notifyListeners();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

	@Override
	public void onActivityStarted(Activity activity) {}

	@Override
	public void onActivityPaused(Activity activity) {}

	@Override
	public void onActivityStopped(Activity activity) {}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

	@Override
	public void onActivityDestroyed(Activity activity) {}
}
