// Stand-in for Baidu map SDK (not available here): an image for the map, kept as its drawable id
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	private final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	/** The drawable id, 0 for an image made from a view. */
	public int getResId() {
		return resId;
	}
}
