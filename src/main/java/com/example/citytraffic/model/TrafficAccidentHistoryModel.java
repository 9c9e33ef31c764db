/*
 * Carries an error code and message plus an AccidentHistoryData block holding one page of
 * AccidentHistoryItem records with total, page and size counts. Both nested types are inner
 * classes, so each instance is bound to an enclosing TrafficAccidentHistoryModel. Every field is
 * private behind a plain getter and setter with no checks; coordinates, times and status stay as
 * strings.
 */
package com.example.citytraffic.model;

import java.util.List;

public class TrafficAccidentHistoryModel {
	private String errorCode;
	private String errorMsg;
	private AccidentHistoryData data;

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
	public AccidentHistoryData getData() {
		return data;
	}
	public void setData(AccidentHistoryData data) {
		this.data = data;
	}
	
	/**
	 * Non-static inner class: creating one needs an outer instance, as in model.new
	 * AccidentHistoryData(), and anything that builds it by reflection must supply that instance.
	 */
	public class AccidentHistoryData {
		/**
		 * list is null until setList is called and is stored by reference, so later edits to the
		 * caller's list show up here; total, page and size read 0 when never set.
		 */
		private List<AccidentHistoryItem> list;
		private int total;
		private int page;
		private int size;
		public List<AccidentHistoryItem> getList() {
			return list;
		}
		public void setList(List<AccidentHistoryItem> list) {
			this.list = list;
		}
		public int getTotal() {
			return total;
		}
		public void setTotal(int total) {
			this.total = total;
		}
		public int getPage() {
			return page;
		}
		public void setPage(int page) {
			this.page = page;
		}
		public int getSize() {
			return size;
		}
		public void setSize(int size) {
			this.size = size;
		}
	}
	
	/**
	 * Also an inner class, so each item holds a reference to an enclosing
	 * TrafficAccidentHistoryModel and can't be built without one.
	 */
	public class AccidentHistoryItem {

		private String id;
		private String uid;
		private String accident_no;
		private String map_type;
		/**
		 * Two latitude and longitude pairs sit side by side as strings under different prefixes;
		 * nothing here parses them or keeps the pairs in step, so callers pick a pair and convert
		 * it themselves.
		 */
		private String google_lat;
		private String google_lng;
		private String baidu_lat;
		private String baidu_lng;
		private String address;
		/**
		 * Plate and phone fields come in a_ and b_ versions; the getters and setters below are
		 * grouped by prefix, not in field order.
		 */
		private String a_plate;
		private String b_plate;
		private String a_phone;
		private String b_phone;
		private String img_fore;
		private String img_back;
		private String img_crash;
		/**
		 * Times are strings in whatever format the setter was given, so compare or sort them only
		 * after parsing.
		 */
		private String add_time;
		private String deal_admin_id;
		private String deal_admin;
		private String deal_time;
		/**
		 * status is free text, and no set of allowed values is enforced.
		 */
		private String status;
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getUid() {
			return uid;
		}
		public void setUid(String uid) {
			this.uid = uid;
		}
		public String getAccident_no() {
			return accident_no;
		}
		public void setAccident_no(String accident_no) {
			this.accident_no = accident_no;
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
		public String getA_plate() {
			return a_plate;
		}
		public void setA_plate(String a_plate) {
			this.a_plate = a_plate;
		}
		public String getA_phone() {
			return a_phone;
		}
		public void setA_phone(String a_phone) {
			this.a_phone = a_phone;
		}
		public String getB_plate() {
			return b_plate;
		}
		public void setB_plate(String b_plate) {
			this.b_plate = b_plate;
		}
		public String getB_phone() {
			return b_phone;
		}
		public void setB_phone(String b_phone) {
			this.b_phone = b_phone;
		}
		public String getImg_fore() {
			return img_fore;
		}
		public void setImg_fore(String img_fore) {
			this.img_fore = img_fore;
		}
		public String getImg_back() {
			return img_back;
		}
		public void setImg_back(String img_back) {
			this.img_back = img_back;
		}
		public String getImg_crash() {
			return img_crash;
		}
		public void setImg_crash(String img_crash) {
			this.img_crash = img_crash;
		}
		public String getAdd_time() {
			return add_time;
		}
		public void setAdd_time(String add_time) {
			this.add_time = add_time;
		}
		public String getDeal_admin_id() {
			return deal_admin_id;
		}
		public void setDeal_admin_id(String deal_admin_id) {
			this.deal_admin_id = deal_admin_id;
		}
		public String getDeal_admin() {
			return deal_admin;
		}
		public void setDeal_admin(String deal_admin) {
			this.deal_admin = deal_admin;
		}
		public String getDeal_time() {
			return deal_time;
		}
		public void setDeal_time(String deal_time) {
			this.deal_time = deal_time;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
	}
}
