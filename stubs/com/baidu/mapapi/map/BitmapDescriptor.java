// Stand-in for Baidu map SDK (not available here): an image for the map, kept as a drawable id or a view
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
	private final int resId;
	private final View view;

	BitmapDescriptor(int resId, View view) {
		this.resId = resId;
		this.view = view;
	}

	/** The drawable id, 0 for an image made from a view. */
	public int getResId() {
		return resId;
	}

	/** The view, null for an image made from a drawable. */
	public View getView() {
		return view;
	}
}
