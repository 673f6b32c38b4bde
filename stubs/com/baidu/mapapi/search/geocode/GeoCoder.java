// Stand-in for Baidu map SDK (not available here): the geocoding client; no search is ever sent, so its listener is never called
package com.baidu.mapapi.search.geocode;

public class GeoCoder {

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
	}

	public void destroy() {
	}
}
