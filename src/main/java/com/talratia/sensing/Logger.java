package com.talratia.sensing;

import android.util.Log;

/**
 * Log for the taz and sensing packages. Each message is prefixed with the calling class and
 * method, and written through android.util.Log under the tag "TAZ".
 */
public final class Logger
{
    private static final String TAG = "TAZ";

    private Logger()
    {
    }

    public static void debug(String message)
    {
        log(Log.DEBUG, message);
    }

    public static void info(String message)
    {
        log(Log.INFO, message);
    }

    public static void warn(String message)
    {
        log(Log.WARN, message);
    }

    public static void warning(String message)
    {
        log(Log.WARN, message);
    }

    public static void error(String message)
    {
        log(Log.ERROR, message);
    }

    private static void log(int priority, String message)
    {
        // Frame 0 is getStackTrace, 1 this method, 2 debug/info/warn/warning/error, 3 their caller.
        final StackTraceElement caller = Thread.currentThread().getStackTrace()[3];

        Log.println(priority, TAG, caller.getClassName() + "." + caller.getMethodName() + ": " + message);
    }
}
