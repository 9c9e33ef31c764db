/*
 * errorCode and errorMsg plus a nested data object; is_close arrives as a string, not a boolean.
 */
package com.example.citytraffic.model;

/**
 * The get_user_setting answer; data.is_close tells whether the user closed the pushes.
 */
public class TrafficPushSettingModel {
	private String errorCode;
	private String errorMsg;
	private SettingData data;

	public class SettingData {
		private String is_close;
	}
}
