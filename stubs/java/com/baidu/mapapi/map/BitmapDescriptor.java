// Stand-in for the Baidu map SDK: a marker or info window picture, kept as the resource or view
// it was made from.
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {

	final int mResourceId;
	final View mView;

	BitmapDescriptor(int resourceId, View view) {
		mResourceId = resourceId;
		mView = view;
	}
}
