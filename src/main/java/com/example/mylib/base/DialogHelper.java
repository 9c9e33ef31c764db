/*
 * Delegates to StaticMethod.showToastShort, so every toast shown here is short.
 */
package com.example.mylib.base;

import android.content.Context;

/**
 * 提示框工具
 */
public class DialogHelper {
	public static void showToast(Context context, String text) {
		StaticMethod.showToastShort(context, text);
	}
}
