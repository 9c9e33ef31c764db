// Stand-in for the Baidu location SDK: one fix, made from an android.location.Location.
package com.baidu.location;

import android.location.Location;

public class BDLocation {

	private final Location mLocation;
	private final String mAddrStr;

	BDLocation(Location location, String addrStr) {
		mLocation = location;
		mAddrStr = addrStr;
	}

	public double getLatitude() {
		return mLocation.getLatitude();
	}

	public double getLongitude() {
		return mLocation.getLongitude();
	}

	public float getRadius() {
		return mLocation.getAccuracy();
	}

	public float getDirection() {
		return mLocation.getBearing();
	}

	/**
	 * The address line from android.location.Geocoder when the option asked for addresses,
	 * else null.
	 */
	public String getAddrStr() {
		return mAddrStr;
	}
}
