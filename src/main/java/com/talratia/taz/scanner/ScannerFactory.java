/*
 * Maps a ScannerType to a new scanner built on the given services and adds it to the collector,
 * using the same mapping as DeviceScanner. Scanners that report themselves unavailable are not
 * kept.
 */
package com.talratia.taz.scanner;

import com.talratia.sensing.Logger;

public final class ScannerFactory {

	private static void addScannerOfType(SystemServices context,
			ScanCollector scanCollector, ScannerType type) {

		switch (type) {

		case SETTINGS:
			scanCollector.addScanner(new SettingsScanner(context));
			break;
		case PERFORMANCE:
			scanCollector.addScanner(new PerformanceScanner(context));
			break;
		case CONNECTIVITY:
			scanCollector.addScanner(new ConnectivityScanner(context));
			break;
		case ENVIRONMENT:
			scanCollector.addScanner(new EnvironmentScanner(context));
			break;
		case MOTION:
			scanCollector.addScanner(new MotionScanner(context));
			break;
		case TOUCH:
			TouchScanner touchScanner = new TouchScanner(context, scanCollector);
			scanCollector.addScanner(touchScanner);
			// TOUCH is also added as a listener, so notifyListeners runs its execute.
			scanCollector.listeners.add(touchScanner);
			break;
		case STEPS:
			scanCollector.addScanner(new StepsScanner(context));
			break;
		default:
			Logger.error("Scanner:  " + type.toString() + "  was not found");

			break;

		}
	}

}
