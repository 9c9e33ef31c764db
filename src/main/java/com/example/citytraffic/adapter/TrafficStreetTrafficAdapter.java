/*
 * A TrafficAdapter subclass whose only change is an empty setPlayItemFlag; every other part of the
 * row behaviour is inherited.
 */
package com.example.citytraffic.adapter;

import android.content.Context;

import com.example.citytraffic.model.TrafficModel;

import java.util.List;

/**
 * 路段路况适配器: TrafficAdapter's report rows for screens other than TrafficVoiceActivity, whose
 * voice bubbles only send the player broadcasts. My reports and the detail comments use it too.
 */
public class TrafficStreetTrafficAdapter extends TrafficAdapter {

	public TrafficStreetTrafficAdapter(Context context, List<TrafficModel> mTrafficModelList) {
		super(context, mTrafficModelList);
	}

	/**
	 * Calls that set the play flag have no effect here.
	 */
	@Override
	protected void setPlayItemFlag(boolean flag) {
	}
}
