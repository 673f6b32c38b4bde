package com.norlelia.xjh.common;

import net.duohuo.dhroid.ioc.IocContainer;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: backend address, version name, IoC container and image loader.
 */
public class RCApplication extends Application {

	// backend base URL, from the manifest meta-data SERVER_URL (tests may set it before)
	public static String mServerUrl;
	// pictures are server-relative paths served by the same backend
	public static String mServerResourceUrl;
	public static String mVersionName;

	@Override
	public void onCreate() {
		super.onCreate();
		PackageManager pm = getPackageManager();
		try {
			// A value set before onCreate wins over the manifest.
			if (mServerUrl == null) {
				ApplicationInfo info = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				// Without meta-data mServerUrl stays null, and so does mServerResourceUrl below.
				if (info.metaData != null) {
					mServerUrl = info.metaData.getString("SERVER_URL");
				}
			}
			// If the package lookup fails, mVersionName stays null.
			mVersionName = pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if (mServerResourceUrl == null) {
			// Follows the base URL unless it was set before onCreate.
			mServerResourceUrl = mServerUrl;
		}
		// The container is set up before the image loader and before any screen asks it for
		// objects.
		IocContainer.getShare().initApplication(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
