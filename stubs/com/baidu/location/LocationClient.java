// Stand-in for Baidu location SDK (not available here): hands the device's last known location (LocationManager) to its listeners
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final String TAG = "LocationClient";

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** Starts the client: asks for a first fix. */
	public void start() {
		started = true;
		requestLocation();
	}

	/** Stops the client: no fix is handed over until the next start. */
	public void stop() {
		started = false;
	}

	/**
	 * Reads the last known location and hands it to the listeners on the main thread; nothing is
	 * handed over when the device has none or the client is stopped.
	 */
	public void requestLocation() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BDLocation location = started ? lastKnownLocation() : null;
				if (location == null) {
					return;
				}
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	// GPS first (if the option opens it), then the network provider.
	private BDLocation lastKnownLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		List<String> providers = new ArrayList<String>();
		if (option.openGps) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		for (String provider : providers) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null) {
					// Coordinates stay as Android reports them (WGS-84); the real client converts
					// them to the coordinate type set in the option.
					return new BDLocation(l.getLatitude(), l.getLongitude(), l.getAccuracy(),
							l.getBearing());
				}
			} catch (SecurityException e) {
				Log.w(TAG, "no permission for " + provider + " location", e);
			}
		}
		return null;
	}
}
