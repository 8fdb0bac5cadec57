/*
 * Stand-in for the native logger of com.talratia.securebrowser.log (libwhisk is not available):
 * writes through android.util.Log with the class as tag and the method as prefix.
 */
package com.talratia.nativestub;

import android.util.Log;

import com.talratia.securebrowser.log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(log.class)
public class ShadowLog {
    @Implementation
    protected static void debug(String className, String functionName, String message) {
        Log.d(className, functionName + ": " + message);
    }

    @Implementation
    protected static void info(String className, String functionName, String message) {
        Log.i(className, functionName + ": " + message);
    }

    @Implementation
    protected static void warning(String className, String functionName, String message) {
        Log.w(className, functionName + ": " + message);
    }

    @Implementation
    protected static void error(String className, String functionName, String message) {
        Log.e(className, functionName + ": " + message);
    }
}
