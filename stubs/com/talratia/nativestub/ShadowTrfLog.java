/*
 * Stand-in for the native layer's logging of com.talratia.trf.log: writes through android.util.Log
 * with the calling class as tag and the calling method as prefix.
 */
package com.talratia.nativestub;

import android.util.Log;

import com.talratia.trf.log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = log.class)
public class ShadowTrfLog {

	@Implementation
	public static void debug(String class_name, String method_name, String message) {
		Log.d(class_name, method_name + ": " + message);
	}

	@Implementation
	public static void error(String class_name, String method_name, String message) {
		Log.e(class_name, method_name + ": " + message);
	}

	@Implementation
	public static void info(String class_name, String method_name, String message) {
		Log.i(class_name, method_name + ": " + message);
	}

	@Implementation
	public static void warning(String class_name, String method_name, String message) {
		Log.w(class_name, method_name + ": " + message);
	}
}
