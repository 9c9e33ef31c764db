/*
 * Turns one dictation result JSON into plain text using org.json.
 */
package com.example.citytraffic.util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads the text out of a dictation result of the speech service.
 */
public class TrafficIflyJsonParser {

	/**
	 * Joins the first candidate of every word, ws[].cw[0].w; anything unreadable gives "".
	 */
	public static String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONObject joResult = new JSONObject(new JSONTokener(json));
			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				// Only the top candidate of each word is kept: ws [{cw [{w "a"}]}, {cw [{w "b"}]}]
				// gives "ab". An error partway through returns "", not the text joined so far.
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return ret.toString();
	}
}
