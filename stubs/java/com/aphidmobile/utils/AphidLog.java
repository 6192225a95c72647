/*
 * Stand-in for AphidLog, the logging helper of the android-flip library (com.aphidmobile.utils),
 * which no registry serves. Called members only: d and i write to android.util.Log.
 */
package com.aphidmobile.utils;

import android.util.Log;

public class AphidLog {

	public static void d(String tag, Object... message) {
		Log.d(tag, join(message));
	}

	public static void i(String tag, Object... message) {
		Log.i(tag, join(message));
	}

	private static String join(Object... message) {
		StringBuilder text = new StringBuilder();
		for (Object part : message) {
			text.append(part);
		}
		return text.toString();
	}
}
