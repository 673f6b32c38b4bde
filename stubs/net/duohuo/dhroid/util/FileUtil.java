// Stand-in for the net.duohuo.dhroid framework (not served by any registry): the app's cache directory
package net.duohuo.dhroid.util;

import android.content.Context;

import java.io.File;

import net.duohuo.dhroid.ioc.IocContainer;

public class FileUtil {

	/** The external cache dir when there is one, else the internal one; created */
	public static File getCacheDir() {
		Context context = IocContainer.getShare().getApplicationContext();
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		dir.mkdirs();
		return dir;
	}
}
