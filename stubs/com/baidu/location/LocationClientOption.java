// Stand-in for Baidu location SDK (not available here): the settings of a LocationClient
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType;
	int scanSpan;

	/** Without GPS only the network provider is asked. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Kept only: positions are handed over as the device gives them. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Kept only: a fix is handed over on start() and on each requestLocation(). */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
