// Stand-in for the net.duohuo.dhroid framework (not served by any registry): whether the device has a connected network
package net.duohuo.dhroid.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.duohuo.dhroid.ioc.IocContainer;

public class NetworkUtils {

	public static boolean isNetworkAvailable() {
		Context context = IocContainer.getShare().getApplicationContext();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
