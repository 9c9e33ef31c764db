/*
 * Wraps a street list answer: errorCode and a data list of RecommendStreetItem. Each item has an
 * id, a name and a type that screens can rewrite through setType.
 */
package com.example.citytraffic.model;

import java.io.Serializable;
import java.util.List;

/**
 * The street lists of search_street, get_favorite_street and get_recommend_street.
 */
public class TrafficRecommendStreetModel implements Serializable {
	private String errorCode;
	private String errorMsg;
	/**
	 * RecommendStreetItem is a non-static inner class, so serializing one also writes this
	 * enclosing model, which must therefore be Serializable as well.
	 */
	private List<RecommendStreetItem> data;

	public String getErrorCode() {
		return errorCode;
	}
	public List<RecommendStreetItem> getData() {
		return data;
	}

	/**
	 * One street. type is set by the search screen: 1 recommended or found, 2 favourite, 3 a
	 * section title.
	 */
	public class RecommendStreetItem implements Serializable {
		private static final long serialVersionUID = 1L;

		private String id;
		private String name;
		private int type;

		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
	}
}
