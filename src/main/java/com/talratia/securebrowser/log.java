package com.talratia.securebrowser;

/****************************************************************************
* class : log
*
* Purpose: use as system log for debug logging.
* The caller's class and method names are passed to the native logger.
*
*****************************************************************************/
public class log
{
	/*************************************************************************
	 * function: logDebug
	 * 
	 * input:
	 * 
	 * @param msgToLog
	 *            - message
	 * 
	 * Purpose: log a debug message
	 **************************************************************************/
	public static void
			logDebug(final String msgToLog) {
		// Frame 3 is taken to be whoever called this method. Calling it through an extra wrapper
		// shifts the frame, and the wrong class and method get logged.
		final StackTraceElement stack[] = Thread.currentThread()
				.getStackTrace();
		final StackTraceElement caller = stack[3];

		debug(caller.getClassName(), caller.getMethodName(), msgToLog);
	}

	/*************************************************************************
	 * function: logInfo
	 * 
	 * input:
	 * 
	 * @param msgToLog
	 *            - message
	 * 
	 * Purpose: log an info message
	 **************************************************************************/
	public static void
			logInfo(final String msgToLog) {
		final StackTraceElement stack[] = Thread.currentThread()
				.getStackTrace();
		final StackTraceElement caller = stack[3];

		info(caller.getClassName(), caller.getMethodName(), msgToLog);
	}

	/*************************************************************************
	 * function: logWarning
	 * 
	 * input:
	 * 
	 * @param msgToLog
	 *            - message
	 * 
	 * Purpose: log a warning message
	 *************************************************************************/
	public static void
			logWarning(final String msgToLog) {
		final StackTraceElement stack[] = Thread.currentThread()
				.getStackTrace();
		final StackTraceElement caller = stack[3];

		warning(caller.getClassName(), caller.getMethodName(), msgToLog);
	}

	/*************************************************************************
	 * function: logError
	 * 
	 * input:
	 * 
	 * @param msgToLog
	 *            - message
	 * 
	 * Purpose: log an error message
	 *************************************************************************/
	public static void
			logError(final String msgToLog) {
		final StackTraceElement stack[] = Thread.currentThread()
				.getStackTrace();
		final StackTraceElement caller = stack[3];

		error(caller.getClassName(), caller.getMethodName(), msgToLog);
	}

	// native calls for logging
	private native static void
			debug(String className, String functionName, String messgeToLog);

	private native static void
			info(String className, String functionName, String messgeToLog);

	private native static void
			warning(String className, String functionName, String messgeToLog);

	private native static void
			error(String className, String functionName, String messgeToLog);
}
