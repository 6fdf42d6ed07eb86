/*
 * Writes debug messages and exception stack traces to the Android log under one fixed tag.
 */
package com.games.gp.sdks;

import android.util.Log;

public class Logger {
	private static final String TAG = "MobiGame";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void printStackTrace(Exception e) {
		Log.e(TAG, "", e);
	}
}
