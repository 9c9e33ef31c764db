/*
 * Holds errorCode and a data list of RankItem, read through getters only; avatar is carried, but
 * the rank adapter does not show it.
 */
package com.example.citytraffic.model;

import java.util.List;

/**
 * The get_leaderboard answer: the users who reported most, best first.
 */
public class TrafficUploadRankModel {
	private String errorCode;
	private String errorMsg;
	/**
	 * Null when the answer has no data field.
	 */
	private List<RankItem> data;

	public String getErrorCode() {
		return errorCode;
	}
	public List<RankItem> getData() {
		return data;
	}

	public class RankItem {
		private String user_name;
		private String avatar;
		/**
		 * The number of reports the user uploaded.
		 */
		private int total;

		public String getUser_name() {
			return user_name;
		}
		public String getAvatar() {
			return avatar;
		}
		public int getTotal() {
			return total;
		}
	}
}
