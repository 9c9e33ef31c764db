// Stand-in for the Baidu map SDK: the pop-up shown over a point of the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final BitmapDescriptor mBitmapDescriptor;
	final LatLng mPosition;
	final int mYOffset;
	final OnInfoWindowClickListener mListener;

	public InfoWindow(BitmapDescriptor bd, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		mBitmapDescriptor = bd;
		mPosition = position;
		mYOffset = yOffset;
		mListener = listener;
	}
}
