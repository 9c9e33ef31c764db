// Stand-in for the Baidu map SDK: the map's view. Nothing is drawn; it holds the BaiduMap whose
// state the app sets and reads.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Unlike the SDK's, needs no SDKInitializer.initialize call first.
 */
public class MapView extends View {

	private final BaiduMap mMap = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return mMap;
	}
}
