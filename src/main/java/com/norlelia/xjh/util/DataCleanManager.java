/*
 * Measures and empties the app's internal cache folder, and its external cache folder while
 * external storage is mounted, walking each tree recursively.
 */
package com.norlelia.xjh.util;

import java.io.File;
import java.util.Locale;

import android.content.Context;
import android.os.Environment;

/**
 * Size and cleaning of the app's internal and external cache folders.
 */
public class DataCleanManager {

	/**
	 * Total size of both caches as text: "0.0B", "12.34KB", "1.50MB" or "2.00GB".
	 */
	public static String getTotalCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir());
		// The external folder counts only while storage is mounted; a null folder adds 0 in
		// getFolderSize.
		if (isMounted()) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return formatSize(size);
	}

	public static void cleanInternalCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	public static void cleanExternalCache(Context context) {
		if (isMounted()) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	private static boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	// deletes what the folder holds, keeping the folder itself
	private static void deleteContents(File dir) {
		// Goes depth first, so a folder's children are deleted before the folder and it is empty
		// when its own delete runs; the top folder stays because only its entries are deleted.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			deleteContents(f);
			f.delete();
		}
	}

	/**
	 * Divides by 1024 until the value is under 1024 or reaches GB, e.g. 1536 gives "1.50KB",
	 * 1572864 gives "1.50MB" and 1023 gives "1023.0B"; larger sizes stay in GB. Locale.US keeps a
	 * dot as the decimal separator.
	 */
	private static String formatSize(long size) {
		if (size < 1024) {
			return String.format(Locale.US, "%.1fB", (double) size);
		}
		String[] units = { "KB", "MB", "GB" };
		double value = size / 1024.0;
		int i = 0;
		while (value >= 1024 && i < units.length - 1) {
			value /= 1024;
			i++;
		}
		return String.format(Locale.US, "%.2f%s", value, units[i]);
	}
}
