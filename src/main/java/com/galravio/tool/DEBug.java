/*
 * Passes info and error messages to android.util.Log under the caller's tag, with no filtering.
 */
package com.galravio.tool;

import android.util.Log;

/**
 * 调试日志
 */
public class DEBug {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
