/*
 * Reports whether the device has a network connection right now.
 */
package com.example.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 系统状态
 */
public class SystemUtil {
	/**
	 * 有已连接的活动网络时返回true
	 */
	public static boolean checkNetworkConnectionState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network getActiveNetworkInfo gives null, so that check comes first; an
		// active network that is still connecting also counts as offline.
		return info != null && info.isConnected();
	}
}
