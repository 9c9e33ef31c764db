// Stand-in for the Baidu location SDK: receives the fixes of a LocationClient.
package com.baidu.location;

public interface BDLocationListener {

	/**
	 * Called on the main thread with each fix, or with null when the provider is off.
	 */
	void onReceiveLocation(BDLocation location);
}
