// Stand-in for the net.duohuo.dhroid framework (not served by any registry): binds a value to a view (text, or an image URL through universal-image-loader)
package net.duohuo.dhroid.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ViewUtil {

	public static void bindView(View v, Object value) {
		bindView(v, value, null);
	}

	/**
	 * TextView: the value as text ("" for null). ImageView: a String value is an image URL; the
	 * types "round", "min_round", "little_round", "min_logo_round" round its corners.
	 */
	public static void bindView(View v, Object value, String type) {
		if (v instanceof TextView) {
			((TextView) v).setText(value == null ? "" : value.toString());
		} else if (v instanceof ImageView && value instanceof String) {
			ImageLoader loader = ImageLoader.getInstance();
			if (!loader.isInited()) {
				return;
			}
			DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true);
			int radius = cornerRadius(type);
			if (radius > 0) {
				options.displayer(new RoundedBitmapDisplayer(radius));
			}
			loader.displayImage((String) value, (ImageView) v, options.build());
		}
	}

	private static int cornerRadius(String type) {
		if ("round".equals(type)) {
			return 100;
		}
		if ("little_round".equals(type)) {
			return 50;
		}
		if ("min_round".equals(type)) {
			return 30;
		}
		if ("min_logo_round".equals(type)) {
			return 10;
		}
		return 0;
	}
}
