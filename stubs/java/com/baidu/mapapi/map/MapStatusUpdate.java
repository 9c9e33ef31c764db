// Stand-in for the Baidu map SDK: a change of the map status (new centre, new zoom or a zoom step).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

	private final LatLng mTarget;
	private final float mZoom;
	private final float mZoomBy;

	MapStatusUpdate(LatLng target, float zoom, float zoomBy) {
		mTarget = target;
		mZoom = zoom;
		mZoomBy = zoomBy;
	}

	MapStatus apply(MapStatus status) {
		// Unlike the SDK, the zoom is not clamped.
		return new MapStatus(mTarget != null ? mTarget : status.target,
				(Float.isNaN(mZoom) ? status.zoom : mZoom) + mZoomBy);
	}
}
