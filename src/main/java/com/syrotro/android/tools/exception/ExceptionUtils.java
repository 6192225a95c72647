/*
 * Helpers for turning an exception into text and for opening ExceptionActivity with an ErrorInfo.
 */
package com.syrotro.android.tools.exception;

import android.content.Context;
import android.content.Intent;

import com.syrotro.android.tools.module.ErrorInfo;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils {

	/**
	 * Prints the trace into an in-memory StringWriter and returns the text. A null exception gives
	 * null.
	 */
	public static String getStackTraceString(Exception e) {
		String res = null;

		if (null != e) {
			StringWriter buf = new StringWriter();
			PrintWriter writer = new PrintWriter(buf);
			try {
				e.printStackTrace(writer);
				res = buf.toString();
			} finally {
				try {
					buf.close();
					writer.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return res;
	}

	public static void startErrorActivity(Context context, ErrorInfo errorInfo) {
		Intent intent = ExceptionActivity.createIntent(context, errorInfo);
		// NEW_TASK is needed because the context may be a service rather than an activity.
		// NO_HISTORY drops the error screen from the back stack once the user leaves it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		context.startActivity(intent);
	}

}
