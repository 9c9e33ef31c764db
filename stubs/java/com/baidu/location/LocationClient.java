// Stand-in for the Baidu location SDK: a LocationClient over android.location.LocationManager (GPS
// provider when the option opens GPS), with addresses from android.location.Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final LocationManager mLocationManager;
	private final Geocoder mGeocoder;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final LocationListener mPlatformListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			deliver(new BDLocation(location, "all".equals(mOption.mAddrType) ? getAddress(location) : null));
		}

		@Override
		public void onProviderDisabled(String provider) {
			deliver(null);
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	public LocationClient(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mGeocoder = new Geocoder(context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	/**
	 * Asks the platform for updates every scan span; a switched-off provider answers null.
	 */
	public void start() {
		mStarted = true;
		String provider = mOption.mOpenGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		// A scan span under 1000 ms still repeats here, while the Baidu SDK then locates only
		// once.
		mLocationManager.requestLocationUpdates(provider, mOption.mScanSpan, 0, mPlatformListener,
				Looper.getMainLooper());
	}

	public void stop() {
		mStarted = false;
		mLocationManager.removeUpdates(mPlatformListener);
	}

	public boolean isStarted() {
		return mStarted;
	}

	private void deliver(BDLocation location) {
		for (BDLocationListener listener : mListeners) {
			listener.onReceiveLocation(location);
		}
	}

	private String getAddress(Location location) {
		try {
			List<Address> list = mGeocoder.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			return list == null || list.isEmpty() ? null : list.get(0).getAddressLine(0);
		} catch (IOException e) {
			return null;
		}
	}
}
