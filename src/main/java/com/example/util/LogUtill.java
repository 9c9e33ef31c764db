/*
 * Writes info and error messages to the Android log under one fixed tag.
 */
package com.example.util;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtill {
	private static final String TAG = "CityTraffic";

	public static void i(String msg) {
		// Concatenating with an empty string logs a null msg as the text null.
		Log.i(TAG, "" + msg);
	}

	public static void e(String msg) {
		Log.e(TAG, "" + msg);
	}
}
