/*
 * Runs on the worker handler once the scan delay ends. It stops every scanner, clears the
 * services' current activity, then hands the shared results to the waiting sink.
 */
package com.talratia.taz.scanner;

import java.util.Iterator;

final class ScanFinisher implements Runnable {
	final ScanCollector collector;
	final AttributeSink sink;

	ScanFinisher(ScanCollector collector, AttributeSink sink) {
		this.collector = collector;
		this.sink = sink;
	}

	public final void run() {
		Iterator<Scanner> i = collector.scanners.values().iterator();
		while (i.hasNext()) {
			Scanner scanner = i.next();
			scanner.stop();
		}

		collector.scanContext.setActivity(null);
		this.sink.accept(collector.results);
	}
}
