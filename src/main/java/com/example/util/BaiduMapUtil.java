/*
 * Keeps one MapView and its BaiduMap. init must run first, because every setter, moveTo and
 * showLocation use the map it stores. The listener setters convert Baidu types to latitude and
 * longitude doubles, while getLocationClient runs a one-shot fix on its own LocationClient.
 */
package com.example.util;

import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

/**
 * Wires a MapView for the voice screen and hands the map's and the location client's events on
 * as plain coordinates.
 */
public class BaiduMapUtil {

	public interface MapChangeListener {
		void onMapStatusStart(MapStatus status);

		void onMapStatusFinish(MapStatus status);
	}

	public interface MarkerClickListener {
		void OnMarkerClickListener(Bundle extraInfo, double lat, double lng);
	}

	public interface MapClickListener {
		void onMapClick(double lat, double lng);
	}

	public interface LocationListener {
		void onReceiveLocation(double lat, double lng);
	}

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	public MapView init(MapView mapView) {
		// The map view is kept for its context, which getLocationClient needs.
		mMapView = mapView;
		mBaiduMap = mapView.getMap();
		return mapView;
	}

	public void setChangeListener(final MapChangeListener listener) {
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus status) {
				listener.onMapStatusStart(status);
			}

			@Override
			public void onMapStatusChange(MapStatus status) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				listener.onMapStatusFinish(status);
			}
		});
	}

	public void setMarkerClickListener(final MarkerClickListener listener) {
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				listener.OnMarkerClickListener(marker.getExtraInfo(), marker.getPosition().latitude,
						marker.getPosition().longitude);
				// Returning true consumes the click, so the map does not also apply its own marker
				// handling.
				return true;
			}
		});
	}

	public void setMapClickListener(final MapClickListener listener) {
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				listener.onMapClick(point.latitude, point.longitude);
			}
		});
	}

	/**
	 * Asks for one fix and hands it on; 0, 0 when the provider is off.
	 */
	public void getLocationClient(final LocationListener listener) {
		// Each call creates a new client, which stops itself in the first callback, so the 1000 ms
		// scan span yields only one fix. A call before init fails because mMapView is still null.
		final LocationClient client = new LocationClient(mMapView.getContext());
		client.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				client.stop();
				if (location == null) {
					listener.onReceiveLocation(0, 0);
				} else {
					listener.onReceiveLocation(location.getLatitude(), location.getLongitude());
				}
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll matches the map's coordinates, so fixes can be passed to moveTo unchanged.
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		client.setLocOption(option);
		client.start();
	}

	public void moveTo(double lat, double lng) {
		// Animates the centre only; the zoom level stays as it is.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(lat, lng)));
	}

	public void showLocation(double lat, double lng) {
		// Sets the position of the map's my-location marker without moving the view.
		mBaiduMap.setMyLocationData(new MyLocationData.Builder().latitude(lat).longitude(lng).build());
	}
}
