/*
 * Adds nothing of its own: both arguments go straight to TrafficStreetTrafficAdapter, which
 * supplies rows and behaviour.
 */
package com.example.citytraffic.adapter;

import android.content.Context;

import com.example.citytraffic.model.TrafficModel;

import java.util.List;

/**
 * 我的路况适配器: the same rows as the street's reports.
 */
public class TrafficMyTrafficAdapter extends TrafficStreetTrafficAdapter {

	public TrafficMyTrafficAdapter(Context context, List<TrafficModel> mTrafficModelList) {
		super(context, mTrafficModelList);
	}
}
