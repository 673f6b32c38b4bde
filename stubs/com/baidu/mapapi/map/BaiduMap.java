// Stand-in for Baidu map SDK (not available here): the map controller; overlays, info window, status, my location and listeners kept in memory
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	// Overlays can be added from a network thread, so every method touching them is synchronized.
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private InfoWindow infoWindow;
	// Over Beijing at zoom 12 until the app sets a status.
	private MapStatus mapStatus = new MapStatus(12.0f, new LatLng(39.915, 116.404));
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private OnMapStatusChangeListener statusListener;
	private OnMarkerClickListener markerListener;

	BaiduMap() {
	}

	public synchronized Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlays.add(overlay);
		return overlay;
	}

	/** Drops every overlay and the info window. */
	public synchronized void clear() {
		overlays.clear();
		infoWindow = null;
	}

	public synchronized List<Marker> getMarkers() {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay o : overlays) {
			if (o instanceof Marker) {
				markers.add((Marker) o);
			}
		}
		return markers;
	}

	public synchronized void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public synchronized void hideInfoWindow() {
		infoWindow = null;
	}

	/** The info window on screen, null when none. */
	public synchronized InfoWindow getInfoWindow() {
		return infoWindow;
	}

	// Changes made by the app do not reach the status listener; only a finished pan or zoom does.
	public synchronized void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	// Nothing is drawn, so there is nothing to animate.
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public synchronized MapStatus getMapStatus() {
		return mapStatus;
	}

	public synchronized void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public synchronized boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public synchronized void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public synchronized MyLocationData getLocationData() {
		return myLocationData;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	/** A tap on a marker: returns what the listener returns, false without one. */
	public boolean performMarkerClick(Marker marker) {
		OnMarkerClickListener l = markerListener;
		return l != null && l.onMarkerClick(marker);
	}

	/** The user ends a pan or zoom: the listener sees it start, change and finish at the current status. */
	public void finishMapStatusChange() {
		// This and performMarkerClick act out user gestures; the real BaiduMap has neither method
		// and calls its listeners from touch input.
		OnMapStatusChangeListener l = statusListener;
		if (l != null) {
			MapStatus status = getMapStatus();
			l.onMapStatusChangeStart(status);
			l.onMapStatusChange(status);
			l.onMapStatusChangeFinish(status);
		}
	}
}
