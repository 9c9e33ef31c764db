/*
 * Carries only errorCode and errorMsg; the answer holds no data object.
 */
package com.example.citytraffic.model;

/**
 * The set_push_close answer.
 */
public class TrafficPushCloseModel {
	private String errorCode;
	private String errorMsg;
}
