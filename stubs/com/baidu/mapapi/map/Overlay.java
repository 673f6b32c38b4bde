// Stand-in for Baidu map SDK (not available here): something drawn on the map, above others by its zIndex
package com.baidu.mapapi.map;

public class Overlay {
	int zIndex;

	public int getZIndex() {
		return zIndex;
	}
}
