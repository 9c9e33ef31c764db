// Stand-in for the Baidu map SDK: the map's gesture switches.
package com.baidu.mapapi.map;

public final class UiSettings {

	boolean mScrollGesturesEnabled = true;

	public void setScrollGesturesEnabled(boolean enabled) {
		mScrollGesturesEnabled = enabled;
	}
}
