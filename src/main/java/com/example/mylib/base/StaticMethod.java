/*
 * Shared preferences under one fixed private file, plus two toast shortcuts that differ only in
 * duration.
 */
package com.example.mylib.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * 公用的静态方法
 */
public class StaticMethod {
	/** 设置、筛选和列表页面共用的配置文件 */
	private static final String SHARED_PREFERENCES_NAME = "traffic_setting";

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void showToastShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Despite its plain name, this shows a long toast; showToastShort is the short one.
	 */
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
