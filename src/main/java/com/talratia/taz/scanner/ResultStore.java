/*
 * Stores one scanner's JSON results in the collector's shared results object under the scanner's
 * getName2 value; a JSONException from put is ignored.
 */
package com.talratia.taz.scanner;

import org.json.JSONException;
import org.json.JSONObject;

final class ResultStore implements AttributeSink {
	final ScanCollector collector;
	final Scanner scanner;

	ResultStore(ScanCollector collector, Scanner scanner) {
		this.collector = collector;
		this.scanner = scanner;
	}

	public final void accept(JSONObject results) {
		try {
			this.collector.results.put(this.scanner.getName2(), results);
		} catch (JSONException e) {
		}
	}
}
