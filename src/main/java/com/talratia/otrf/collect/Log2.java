/*
 * Forwards log messages at five levels to native methods, passing along the class and method name
 * of the code that called the logging method.
 */
package com.talratia.otrf.collect;

public final class Log2
{

    // index 3 of the stack trace is the caller of the logging method
    private static void logTrace(String message)
    {
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        a(caller.getClassName(), caller.getMethodName(), message);
    }

    /**
     * As in logTrace, index 3 is right only when this method is called directly from the code
     * being logged. Calling it through another helper reports the helper instead.
     */
    public static void logDebug(String message)
    {
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        e(caller.getClassName(), caller.getMethodName(), message);
    }

    private static native void e(String className, String methodName, String message);

    public static void logInfo(String message)
    {
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        c(caller.getClassName(), caller.getMethodName(), message);
    }

    private static native void c(String className, String methodName, String message);

    public static void logWarning(String message)
    {
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        d(caller.getClassName(), caller.getMethodName(), message);
    }

    private static native void d(String className, String methodName, String message);

    public static void logError(String message)
    {
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        b(caller.getClassName(), caller.getMethodName(), message);
    }

    private static native void b(String className, String methodName, String message);

    private static native void a(String className, String methodName, String message);
}
