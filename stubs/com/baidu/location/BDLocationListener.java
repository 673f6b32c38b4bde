// Stand-in for Baidu location SDK (not available here): receives the fixes of a LocationClient
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
