// Stand-in for Baidu map SDK (not available here): a popup shown above a point of the map, an image or a view
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	private final View view;

	// Nothing is drawn: only a popup's live view is kept, for taps.
	public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset,
			OnInfoWindowClickListener listener) {
		// Taps never reach this listener, unlike the real SDK.
		this.view = null;
	}

	/** A popup made of a live view: taps reach the view's own click listener. */
	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
	}

	/** The popup's view, null for a popup made from an image. */
	public View getView() {
		return view;
	}
}
