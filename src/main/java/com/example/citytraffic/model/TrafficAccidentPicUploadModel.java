/*
 * Holds the upload answer's errorCode and errorMsg, plus a nested data object carrying one url.
 */
package com.example.citytraffic.model;

/**
 * The file_upload answer; data.url is where the server keeps the file.
 */
public class TrafficAccidentPicUploadModel {
	private String errorCode;
	private String errorMsg;
	private PicData data;

	public class PicData {
		private String url;
	}
}
