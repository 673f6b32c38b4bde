// Stand-in for Baidu map SDK (not available here): makes BitmapDescriptors from a drawable id or a view
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}

	// Nothing is drawn, so the view's image is not kept.
	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor(0);
	}
}
