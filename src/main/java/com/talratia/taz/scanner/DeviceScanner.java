/*
 * Builds a scan from a semicolon-separated list of scanner names and returns the combined results
 * as a JSON string. The static method is synchronized on the class, so only one scan runs at a
 * time. It sets up system services and the shared sampling period, and adds one scanner per
 * recognized name to a collector. It then blocks while the collector runs them for the given
 * delay.
 */
package com.talratia.taz.scanner;

import android.content.Context;

import org.json.JSONObject;

import com.talratia.sensing.Logger;

/**
 * Device Scanner class 
 *
 */
public final class DeviceScanner {

	private synchronized static String scanDevice(Context context, int postScanDelay,
			int samplingPeriodUs, String scanners) {
		
		String res = "";
		SystemServices scanContext = new SystemServices();
		scanContext.initialize(context);
		
		// Static and shared: StepsScanner reads it when it registers its sensor listener, so it
		// has to be set before any scanner starts.
		SensorNames.samplingPeriodUs = samplingPeriodUs;

		// CREATE AN EMPTY COLLECTOR
		ScanCollector scanCollector = new ScanCollector(scanContext);

		// ADD THE REQUIRED SCANNERS
		String[] scannerNames = scanners.toUpperCase().split(";");
		for (int i = 0; i < scannerNames.length; i++) {
			try {
				final ScannerType scannerType = ScannerType.valueOf(scannerNames[i]);
				switch (scannerType) {
				case SETTINGS:
					scanCollector.addScanner(new SettingsScanner(scanContext));
					break;
				case PERFORMANCE:
					scanCollector.addScanner(new PerformanceScanner(scanContext));
					break;
				case CONNECTIVITY:
					scanCollector.addScanner(new ConnectivityScanner(scanContext));
					break;
				case ENVIRONMENT:
					scanCollector.addScanner(new EnvironmentScanner(scanContext));
					break;
				case MOTION:
					scanCollector.addScanner(new MotionScanner(scanContext));
					break;
				case TOUCH:
					TouchScanner touchScanner = new TouchScanner(scanContext, scanCollector);
					scanCollector.addScanner(touchScanner);
					// Also registered as a listener, so the collector's notifyListeners runs its
					// execute.
					scanCollector.listeners.add(touchScanner);
					break;
				case STEPS:
					scanCollector.addScanner(new StepsScanner(scanContext));
					break;
				default:
					Logger.error("Scanner:  " + scannerType.toString() + "  was not found");
					break;
				}

			} catch (IllegalArgumentException ex) {
				
				Logger.info("failure to find scabber:  scanners_v[i].  " + ex.getMessage());
				
			} catch (NullPointerException ex) {
				
				Logger.info("failure to find scabber:  scanners_v[i].  " + ex.getMessage());
			}
		}

		// RUN ALL THE SCANNERS AT ONCE
		try {
			JSONObject results = scanCollector.collectResults(postScanDelay);

			if (results != null) {
				res = results.toString();
			}
		} catch (InterruptedException ex) {
			Logger.error(""+ex.getMessage());
		}
		catch (Exception ex) {
			Logger.error(""+ex.getMessage());
		}

		// Empty when collection threw or returned null.
		return res;

	}

}
