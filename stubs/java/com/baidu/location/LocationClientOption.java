// Stand-in for the Baidu location SDK: the options a LocationClient is started with.
package com.baidu.location;

public class LocationClientOption {

	boolean mOpenGps;
	String mAddrType;
	int mScanSpan;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	/**
	 * The stand-in hands the platform's coordinates on as they are, whatever type is asked for.
	 */
	public void setCoorType(String coorType) {
	}

	/**
	 * "all" asks for the address of each fix (BDLocation.getAddrStr).
	 */
	public void setAddrType(String addrType) {
		mAddrType = addrType;
	}

	/**
	 * The update interval in milliseconds.
	 */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}
}
