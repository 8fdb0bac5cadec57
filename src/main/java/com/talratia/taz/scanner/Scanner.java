/*
 * Contract for one scanner: availability, start into a sink, stop, result key.
 */
package com.talratia.taz.scanner;

/**
 * Defines a scanner
 *
 */
interface Scanner {
	
	boolean isAvailable();
	void collect(AttributeSink attributeSink);
	void stop();
	String getName2();
}
