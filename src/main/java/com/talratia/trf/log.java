/*
 * Forwards messages to four native log sinks, one per severity level, tagging each message with
 * the class and method that called the public wrapper.
 */
package com.talratia.trf;

public class log{
	
	
	private static native void debug(String class_name,String method_name, String message);
	private static native void error(String class_name,String method_name, String message);
	private static native void info(String class_name,String method_name, String message);
	private static native void warning(String class_name,String method_name, String message);
	
	public static void logDebug(String message){
		StackTraceElement stack[] = Thread.currentThread().getStackTrace();
		// Index 3 is taken as the caller: the frames before it belong to the stack-trace machinery
		// and to this method. Calling through another helper would shift the reported caller to
		// that helper.
		StackTraceElement caller = stack[3];
		debug(caller.getClassName(),caller.getMethodName(),message);
	}
	
	public static void logInfo(String message){
		StackTraceElement stack[] = Thread.currentThread().getStackTrace();
		StackTraceElement caller = stack[3];
		info(caller.getClassName(),caller.getMethodName(),message);
	}
	
	public static void logWarning(String message){
		StackTraceElement stack[] = Thread.currentThread().getStackTrace();
		StackTraceElement caller = stack[3];
		warning(caller.getClassName(),caller.getMethodName(),message);
	}
	
	public static void logError(String message){
		StackTraceElement stack[] = Thread.currentThread().getStackTrace();
		StackTraceElement caller = stack[3];
		error(caller.getClassName(),caller.getMethodName(),message);
	}

}
