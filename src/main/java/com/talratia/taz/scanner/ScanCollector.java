/*
 * Holds the scanners for one scan and runs them together. collectResults starts each scanner with
 * a ResultStore that writes into the shared results object. It then posts a ScanFinisher to the
 * worker handler after the delay and waits on a monitor until the finisher passes the results to
 * its callback. A worker handler must be available; otherwise nothing is posted and nothing wakes
 * the wait.
 */
package com.talratia.taz.scanner;

import android.os.Handler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class ScanCollector {

	/**
	 * Keyed by getName2, so a second scanner with the same name replaces the first.
	 */
	Map<String, Scanner> scanners = new HashMap<>();
	SystemServices scanContext = null;
	private final String tag = ScanCollector.class.getSimpleName();
	JSONObject results;
	Set<Task> listeners = new HashSet<>();

	public ScanCollector(SystemServices scanContext) {
		this.scanContext = scanContext;
		this.results = new JSONObject();
	}

	void notifyListeners() {
		for (Task task : this.listeners) {
			task.execute();
		}
	}

	private void addListener(Task task) {
		this.listeners.add(task);
	}

	private void postCallback(AttributeSink resultsAccumulator, int timeout) {

		if (this.scanContext != null) {
			Handler workerHandler = this.scanContext.getWorkerHandler();

			if (workerHandler != null) {
				ScanFinisher finisherTask = new ScanFinisher(this, resultsAccumulator);
				workerHandler.postDelayed(finisherTask, timeout);
			}
		}
	}

	private void startScanners() {

		for (Scanner scanner : scanners.values()) {
			ResultStore resultSink = new ResultStore(this, scanner);
			scanner.collect(resultSink);
		}
	}

	// Starts all scanners and blocks until the delayed finisher delivers the results.
	public final JSONObject collectResults(int delayMillis) throws InterruptedException
	{
		for (Scanner scanner : this.scanners.values()) {
			ResultStore resultSink = new ResultStore(this, scanner);
			scanner.collect(resultSink);
		}
		final AtomicReference<JSONObject> result = new AtomicReference<JSONObject>();
		AttributeSink callback = new AttributeSink() {
			@Override
			public final void accept(JSONObject results) {
				synchronized (result) {
					result.set(results);
					result.notify();
				}
				
			}
		};
		
		postCallback(callback, delayMillis);

		// The loop covers both a callback that ran before waiting began and spurious wakeups.
		synchronized (result) {
			while (result.get() == null) {
				result.wait();
			}
		}
		return result.get();
	}

	public final boolean addScanner(Scanner scanner) {
		// Returns true only when the scanner is available and replaced one already stored under
		// the same name; a first insert returns false.
		if (scanner.isAvailable() && this.scanners.put(scanner.getName2(), scanner) != null)
		{
			return true;
		}else {
			return false;
		}
	}

}
