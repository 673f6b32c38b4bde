// Stand-in for Baidu location SDK (not available here): the settings of a LocationClient
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;

	/** Without GPS only the network provider is asked. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Ignored: positions are handed over as the device gives them. */
	public void setCoorType(String coorType) {
	}

	/** Ignored: a fix is handed over on start() and on each requestLocation(). */
	public void setScanSpan(int scanSpan) {
	}
}
