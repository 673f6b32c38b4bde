// Stand-in for Baidu map SDK (not available here): what the map shows, a zoom level and a centre
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
	final float zoom;
	final LatLng target;

	MapStatus(float zoom, LatLng target) {
		this.zoom = zoom;
		this.target = target;
	}
}
