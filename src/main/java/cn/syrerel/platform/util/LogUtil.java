/*
 * Writes platform messages to the Android log under one default tag: throwables as warnings with
 * their stack trace, and text as debug lines.
 */
package cn.syrerel.platform.util;

import android.util.Log;

/**
 * Debug log of the platform. Never throws, whatever it is given.
 */
public class LogUtil {
	private static final String TAG = "98platform";

	public static void log(Throwable e) {
		if (e != null) {
			Log.w(TAG, e.toString(), e);
		}
	}

	public static void log(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void log(String tag, String format, Object... args) {
		String message;
		try {
			// A format that fails on its arguments is logged as the raw format string rather than
			// throwing.
			message = args == null || args.length == 0 ? format : String.format(format, args);
		} catch (RuntimeException e) {
			message = format;
		}
		Log.d(tag == null ? TAG : tag, String.valueOf(message));
	}
}
