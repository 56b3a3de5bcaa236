/*
 * Routes log text to android.util.Log or XLog by priority, tagging it with the source file of a
 * stack frame. info, the only public method, passes INFO, which goes to XLog.i.
 */
package com.pribedex.superline.android.util;

import android.util.Log;

import com.elvishew.xlog.XLog;

public class AppLog {
	private static boolean debugEnabled;

	/**
	 * Counts frames from the top of the stack, so adding or removing a wrapper method shifts which
	 * frame comes back; an index past the end throws ArrayIndexOutOfBoundsException.
	 */
	private static StackTraceElement getCallerElement(int depth) {
		return Thread.currentThread().getStackTrace()[depth];
	}

	private static String formatMessage(
			final StackTraceElement element, final String message) {
		return String.format("%s.%s() %s:%d : %s",
							element.getClassName(),
							element.getMethodName(),
							element.getFileName(),
							element.getLineNumber(),
							message);
	}

	private static void printLog(final int priority,
			final String message, final Throwable throwable) {
		final boolean isDebugMode = AppLog.debugEnabled;
		final StackTraceElement element = getCallerElement(5);
		String tag = element.getFileName();
		// Only DEBUG adds class, method, file and line to the message. INFO goes to XLog.i instead
		// of android.util.Log.
		switch (priority) {
			case Log.DEBUG:
				tag = element.getFileName();
				Log.d(tag, formatMessage(element, message), throwable);
				break;
			case Log.VERBOSE:
				Log.v(tag, message, throwable);
				break;
			case Log.ERROR:
				Log.e(tag, message, throwable);
				break;
			case Log.WARN:
				Log.w(tag, message, throwable);
				break;
			case Log.INFO:
				// XLog.i takes only the message, so the tag and throwable are dropped on this
				// path.
				XLog.i(message);
				break;
			default:
				break;
		}
	}

	public static void info(String text) {
		printLog(Log.INFO, "monster pro:" + text, null);
	}
}
