/*
 * Stand-in for the native layer's logging of com.talratia.otrf.collect.Log2 (a trace, b error,
 * c info, d warning, e debug): writes through android.util.Log with the calling class as tag and
 * the calling method as prefix.
 */
package com.talratia.nativestub;

import android.util.Log;

import com.talratia.otrf.collect.Log2;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Log2.class)
public class ShadowLog2 {

	@Implementation
	public static void a(String className, String methodName, String message) {
		Log.v(className, methodName + ": " + message);
	}

	@Implementation
	public static void b(String className, String methodName, String message) {
		Log.e(className, methodName + ": " + message);
	}

	@Implementation
	public static void c(String className, String methodName, String message) {
		Log.i(className, methodName + ": " + message);
	}

	@Implementation
	public static void d(String className, String methodName, String message) {
		Log.w(className, methodName + ": " + message);
	}

	@Implementation
	public static void e(String className, String methodName, String message) {
		Log.d(className, methodName + ": " + message);
	}
}
