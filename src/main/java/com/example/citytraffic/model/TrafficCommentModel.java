/*
 * Carries an error code and message together with a TData record that describes one item and holds
 * its comment_list of Comment entries. TData is an inner class tied to an enclosing
 * TrafficCommentModel. Comment is a static nested class that implements Serializable, so a comment
 * list can be serialized without the outer model. All values are strings except TData.total, an
 * int, and none of them are parsed or checked here.
 */
package com.example.citytraffic.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TrafficCommentModel {
	private String errorCode;
	private String errorMsg;
	/**
	 * Public and without a getter or setter, unlike errorCode and errorMsg, so callers reach the
	 * payload as model.data; it is null until assigned.
	 */
	public TData data;
	
	/**
	 * errorCode is a String, so compare codes with equals rather than ==.
	 */
	public String getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * Non-static inner class, so each TData is bound to an enclosing TrafficCommentModel and is
	 * built as model.new TData(); reflective creation must supply that outer instance. Unlike
	 * Comment, it does not implement Serializable.
	 */
	public class TData {
		/**
		 * Fields are public yet also have getters and setters, so values can be read or changed
		 * either way with the same effect; no setter checks its input.
		 */
		public String id;
		public String tmp_id;
		public String uid;
		public String cate;
		public String img1;
		public String img2;
		public String img3;
		public String audio;
		/**
		 * The duration is kept as text, so turning it into a number needs parsing, and
		 * Integer.parseInt throws NumberFormatException on empty or non-numeric text.
		 */
		public String audio_second;
		public String content;
		public String map_type;
		/**
		 * Coordinates come in two prefixed latitude and longitude pairs stored as strings; nothing
		 * here keeps the pairs consistent or parses them.
		 */
		public String google_lat;
		public String google_lng;
		public String baidu_lat;
		public String baidu_lng;
		public String address;
		public String street_id;
		public String xf_content;
		/**
		 * add_time, end_time and deal_time are strings in whatever form was set, so ordering them
		 * needs parsing first.
		 */
		public String add_time;
		public String end_time;
		public String deal_time;
		public String deal_admin_uid;
		public String status;
		public String isreported;
		public String user_level;
		public String user_level_name;
		public String avatar;
		public String user_name;
		public String audio_db;
		/**
		 * The only int field and the only one with no accessor: it is read and written directly
		 * and reads 0 when never set.
		 */
		public int total;
		/**
		 * Null until set. setComment_list stores the caller's list itself and getComment_list
		 * returns it, so adding or removing entries through either reference changes what this
		 * TData holds. An ArrayList of Comment can be serialized as a whole because Comment is
		 * Serializable and has only String fields.
		 */
		public ArrayList<Comment> comment_list;

		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getTmp_id() {
			return tmp_id;
		}
		public void setTmp_id(String tmp_id) {
			this.tmp_id = tmp_id;
		}
		public String getUid() {
			return uid;
		}
		public void setUid(String uid) {
			this.uid = uid;
		}
		public String getCate() {
			return cate;
		}
		public void setCate(String cate) {
			this.cate = cate;
		}
		public String getImg1() {
			return img1;
		}
		public void setImg1(String img1) {
			this.img1 = img1;
		}
		public String getImg2() {
			return img2;
		}
		public void setImg2(String img2) {
			this.img2 = img2;
		}
		public String getImg3() {
			return img3;
		}
		public void setImg3(String img3) {
			this.img3 = img3;
		}
		public String getAudio() {
			return audio;
		}
		public void setAudio(String audio) {
			this.audio = audio;
		}
		public String getAudio_second() {
			return audio_second;
		}
		public void setAudio_second(String audio_second) {
			this.audio_second = audio_second;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getMap_type() {
			return map_type;
		}
		public void setMap_type(String map_type) {
			this.map_type = map_type;
		}
		public String getGoogle_lat() {
			return google_lat;
		}
		public void setGoogle_lat(String google_lat) {
			this.google_lat = google_lat;
		}
		public String getGoogle_lng() {
			return google_lng;
		}
		public void setGoogle_lng(String google_lng) {
			this.google_lng = google_lng;
		}
		public String getBaidu_lat() {
			return baidu_lat;
		}
		public void setBaidu_lat(String baidu_lat) {
			this.baidu_lat = baidu_lat;
		}
		public String getBaidu_lng() {
			return baidu_lng;
		}
		public void setBaidu_lng(String baidu_lng) {
			this.baidu_lng = baidu_lng;
		}
		public String getAddress() {
			return address;
		}
		public void setAddress(String address) {
			this.address = address;
		}
		public String getStreet_id() {
			return street_id;
		}
		public void setStreet_id(String street_id) {
			this.street_id = street_id;
		}
		public String getXf_content() {
			return xf_content;
		}
		public void setXf_content(String xf_content) {
			this.xf_content = xf_content;
		}
		public String getAdd_time() {
			return add_time;
		}
		public void setAdd_time(String add_time) {
			this.add_time = add_time;
		}
		public String getEnd_time() {
			return end_time;
		}
		public void setEnd_time(String end_time) {
			this.end_time = end_time;
		}
		public String getDeal_time() {
			return deal_time;
		}
		public void setDeal_time(String deal_time) {
			this.deal_time = deal_time;
		}
		public String getDeal_admin_uid() {
			return deal_admin_uid;
		}
		public void setDeal_admin_uid(String deal_admin_uid) {
			this.deal_admin_uid = deal_admin_uid;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getIsreported() {
			return isreported;
		}
		public void setIsreported(String isreported) {
			this.isreported = isreported;
		}
		public String getUser_level() {
			return user_level;
		}
		public void setUser_level(String user_level) {
			this.user_level = user_level;
		}
		public String getUser_level_name() {
			return user_level_name;
		}
		public void setUser_level_name(String user_level_name) {
			this.user_level_name = user_level_name;
		}
		public String getAvatar() {
			return avatar;
		}
		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
		public String getUser_name() {
			return user_name;
		}
		public void setUser_name(String user_name) {
			this.user_name = user_name;
		}

		public String getAudio_db() {
			return audio_db;
		}
		public void setAudio_db(String audio_db) {
			this.audio_db = audio_db;
		}
		
		public ArrayList<Comment> getComment_list() {
			return comment_list;
		}
		public void setComment_list(ArrayList<Comment> comment_list) {
			this.comment_list = comment_list;
		}
	}
		
	/**
	 * Serializable with a fixed serialVersionUID. Keep this number unchanged across compatible
	 * edits, or previously serialized Comment data fails to load with InvalidClassException. It is
	 * static, so it carries no reference to a TrafficCommentModel, which is not serializable.
	 */
	public static class Comment implements Serializable{
		private static final long serialVersionUID = 5219898089799770161L;
		
		/**traffic_comment_id*/
		private String id;
		/**
		 * Every field is a private String behind a getter and setter with no validation, so a
		 * Comment with all fields null is valid here.
		 */
		private String traffic_id;
		/**
		 * Sender and recipient each have a uid, avatar and name field; nothing ties the avatar and
		 * name to the uid, so they stay as given.
		 */
		private String send_uid;
		private String to_uid;
		private String add_time;
		/**
		 * Like TData.audio_second, this is text that only callers parse.
		 */
		private String audio_second;
		private String xf_content;
		private String status;
		private String send_uid_avatar;
		private String send_uid_name;
		private String to_uid_avatar;
		private String to_uid_name;
		/**
		 * content and xf_content are separate strings, and neither is derived from the other here.
		 */
		private String content;
		/**
		 * Up to three images, each as a source and a thumb string; an unset slot reads null, so
		 * check each one before use.
		 */
		private String img1_source;
		private String img1_thumb;
		private String img2_source;
		private String img2_thumb;
		private String img3_source;
		private String img3_thumb;
		private String audio_source;
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getTraffic_id() {
			return traffic_id;
		}
		public void setTraffic_id(String traffic_id) {
			this.traffic_id = traffic_id;
		}
		public String getSend_uid() {
			return send_uid;
		}
		public void setSend_uid(String send_uid) {
			this.send_uid = send_uid;
		}
		public String getTo_uid() {
			return to_uid;
		}
		public void setTo_uid(String to_uid) {
			this.to_uid = to_uid;
		}
		public String getAdd_time() {
			return add_time;
		}
		public void setAdd_time(String add_time) {
			this.add_time = add_time;
		}
		public String getAudio_second() {
			return audio_second;
		}
		public void setAudio_second(String audio_second) {
			this.audio_second = audio_second;
		}
		public String getXf_content() {
			return xf_content;
		}
		public void setXf_content(String xf_content) {
			this.xf_content = xf_content;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getSend_uid_avatar() {
			return send_uid_avatar;
		}
		public void setSend_uid_avatar(String send_uid_avatar) {
			this.send_uid_avatar = send_uid_avatar;
		}
		public String getSend_uid_name() {
			return send_uid_name;
		}
		public void setSend_uid_name(String send_uid_name) {
			this.send_uid_name = send_uid_name;
		}
		public String getTo_uid_avatar() {
			return to_uid_avatar;
		}
		public void setTo_uid_avatar(String to_uid_avatar) {
			this.to_uid_avatar = to_uid_avatar;
		}
		public String getTo_uid_name() {
			return to_uid_name;
		}
		public void setTo_uid_name(String to_uid_name) {
			this.to_uid_name = to_uid_name;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getImg1_source() {
			return img1_source;
		}
		public void setImg1_source(String img1_source) {
			this.img1_source = img1_source;
		}
		public String getImg1_thumb() {
			return img1_thumb;
		}
		public void setImg1_thumb(String img1_thumb) {
			this.img1_thumb = img1_thumb;
		}
		public String getImg2_source() {
			return img2_source;
		}
		public void setImg2_source(String img2_source) {
			this.img2_source = img2_source;
		}
		public String getImg2_thumb() {
			return img2_thumb;
		}
		public void setImg2_thumb(String img2_thumb) {
			this.img2_thumb = img2_thumb;
		}
		public String getImg3_source() {
			return img3_source;
		}
		public void setImg3_source(String img3_source) {
			this.img3_source = img3_source;
		}
		public String getImg3_thumb() {
			return img3_thumb;
		}
		public void setImg3_thumb(String img3_thumb) {
			this.img3_thumb = img3_thumb;
		}
		public String getAudio_source() {
			return audio_source;
		}
		public void setAudio_source(String audio_source) {
			this.audio_source = audio_source;
		}
		
	}
}
