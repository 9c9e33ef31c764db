// Stand-in for the Baidu map SDK: the map's state (status, overlays, info window, listeners),
// kept without drawing. A test plays the user's taps with performMarkerClick, performMapClick and
// performInfoWindowClick, and reads what is shown with getOverlays and getInfoWindow.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private MapStatus mMapStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final UiSettings mUiSettings = new UiSettings();
	private InfoWindow mInfoWindow;
	private MyLocationData mMyLocationData;
	private OnMapStatusChangeListener mStatusListener;
	private OnMarkerClickListener mMarkerListener;
	private OnMapClickListener mMapClickListener;

	BaiduMap() {
	}

	public MapStatus getMapStatus() {
		return mMapStatus;
	}

	/**
	 * Like the map's own moves, a change made by the app reaches the status listener.
	 */
	public void setMapStatus(MapStatusUpdate update) {
		mMapStatus = update.apply(mMapStatus);
		if (mStatusListener != null) {
			mStatusListener.onMapStatusChangeStart(mMapStatus);
			mStatusListener.onMapStatusChange(mMapStatus);
			mStatusListener.onMapStatusChangeFinish(mMapStatus);
		}
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// The change and its listener calls finish inside this call with no animation, unlike the
		// Baidu SDK, which animates over time.
		setMapStatus(update);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.getOverlay();
		mOverlays.add(overlay);
		return overlay;
	}

	/**
	 * Removes every overlay and the info window.
	 */
	public void clear() {
		mOverlays.clear();
		mInfoWindow = null;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		mInfoWindow = null;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mStatusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	/**
	 * Test hook: the overlays on the map, in the order they were added.
	 */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	/**
	 * Test hook: the info window shown, or null.
	 */
	public InfoWindow getInfoWindow() {
		return mInfoWindow;
	}

	/**
	 * Test hook: a tap on the marker.
	 */
	public void performMarkerClick(Marker marker) {
		if (mMarkerListener != null) {
			mMarkerListener.onMarkerClick(marker);
		}
	}

	/**
	 * Test hook: a tap on the map where no marker is.
	 */
	public void performMapClick(LatLng point) {
		if (mMapClickListener != null) {
			mMapClickListener.onMapClick(point);
		}
	}

	/**
	 * Test hook: a tap on the info window shown.
	 */
	public void performInfoWindowClick() {
		if (mInfoWindow != null && mInfoWindow.mListener != null) {
			mInfoWindow.mListener.onInfoWindowClick();
		}
	}
}
