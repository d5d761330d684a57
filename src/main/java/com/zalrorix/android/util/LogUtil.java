/*
 * Writes info-level messages to the Android log.
 */
package com.zalrorix.android.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}
}
