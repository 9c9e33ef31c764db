/*
 * Shares text through the system chooser: one lazily created instance builds a plain-text send
 * intent with title as both subject and chooser caption, and content as the body.
 */
package com.example.util;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享：交给系统的分享列表
 */
public class UMShareUtil {
	public enum ShareType {
		Other
	}

	private static UMShareUtil instance;

	/**
	 * synchronized, so two threads making the first call at once still create only one instance.
	 */
	public static synchronized UMShareUtil getInstance() {
		if (instance == null) {
			instance = new UMShareUtil();
		}
		return instance;
	}

	public void share(Activity activity, String title, String url, String content, String imageUrl, ShareType type) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
