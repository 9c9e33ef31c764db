/*
 * Parses JSON into the generic type captured by a TypeToken, using one shared Gson instance for
 * every call.
 */
package com.example.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * JSON解析
 */
public class JSONUtils {
	private static final Gson GSON = new Gson();

	public static <T> T fromJson(String json, TypeToken<T> token) {
		return GSON.fromJson(json, token.getType());
	}
}
