/*
 * Scanner kinds; DeviceScanner matches upper-cased input names against these constants.
 */
package com.talratia.taz.scanner;

public enum ScannerType
{
	SETTINGS, PERFORMANCE, CONNECTIVITY, ENVIRONMENT, MOTION, TOUCH, STEPS;
	
}
