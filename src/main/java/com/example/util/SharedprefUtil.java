/*
 * Reads one string setting from the preferences that StaticMethod supplies, returning defValue
 * when the key is absent.
 */
package com.example.util;

import android.content.Context;

import com.example.mylib.base.StaticMethod;

/**
 * 读取共用配置
 */
public class SharedprefUtil {
	public static String get(Context context, String key, String defValue) {
		return StaticMethod.getSharedPreferences(context).getString(key, defValue);
	}
}
