// Stand-in for Baidu map SDK (not available here): a popup shown above a point of the map, an image or a view
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	private final BitmapDescriptor bitmap;
	private final View view;
	private final LatLng position;
	private final int yOffset;
	private final OnInfoWindowClickListener listener;

	public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset,
			OnInfoWindowClickListener listener) {
		this.bitmap = bitmap;
		this.view = null;
		this.position = position;
		this.yOffset = yOffset;
		this.listener = listener;
	}

	/** A popup made of a live view: taps reach the view's own click listener. */
	public InfoWindow(View view, LatLng position, int yOffset) {
		this.bitmap = null;
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
		this.listener = null;
	}

	public BitmapDescriptor getBitmapDescriptor() {
		return bitmap;
	}

	public View getView() {
		return view;
	}

	public LatLng getPosition() {
		return position;
	}

	public int getYOffset() {
		return yOffset;
	}

	public OnInfoWindowClickListener getOnInfoWindowClickListener() {
		return listener;
	}
}
