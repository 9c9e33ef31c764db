// Stand-in for the Baidu map search SDK: the geocoder. The project sets no result listener on
// it, so a request has nowhere to go and is not sent.
package com.baidu.mapapi.search.geocode;

public class GeoCoder {

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		return false;
	}
}
