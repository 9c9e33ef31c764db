/*
 * Adds nothing to its parent: the constructor passes context and list straight through, so rows
 * and behaviour all come from TrafficStreetTrafficAdapter.
 */
package com.example.citytraffic.adapter;

import android.content.Context;

import com.example.citytraffic.model.TrafficModel;

import java.util.List;

/**
 * 路况评论适配器: the comments of TrafficDetailNewActivity, each filled into a TrafficModel and
 * shown as a report row.
 */
public class TrafficDetailAdapter extends TrafficStreetTrafficAdapter {

	public TrafficDetailAdapter(Context context, List<TrafficModel> mTrafficModelList) {
		super(context, mTrafficModelList);
	}
}
