/*
 * A single static click debouncer shared by every caller in the process.
 */
package com.example.citytraffic.util;

import android.os.SystemClock;

public class TrafficUtil {
	private static final long DOUBLE_CLICK_TIME = 800;
	private static long lastClickTime;

	/**
	 * True when the last accepted click was less than 800 ms ago; such a click is not recorded,
	 * so the interval counts from the last accepted one.
	 */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.uptimeMillis();
		// Example: after a click accepted at 1000 ms, a click at 1500 is rejected; one at 1900 is
		// accepted and becomes the new mark.
		if (lastClickTime > 0 && time > lastClickTime && time - lastClickTime < DOUBLE_CLICK_TIME) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
