// Stand-in for Baidu map SDK (not available here): the geocoding client; keeps its listener, no search is ever sent
package com.baidu.mapapi.search.geocode;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public OnGetGeoCoderResultListener getOnGetGeoCodeResultListener() {
		return listener;
	}

	public void destroy() {
		listener = null;
	}
}
