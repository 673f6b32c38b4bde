// Stand-in for Mob tools (not available here): looks up the app's resources by name
package com.mob.tools.utils;

import android.content.Context;

public class R {

	/** The id of the string resource name, 0 when there is none. */
	public static int getStringRes(Context context, String name) {
		return getRes(context, "string", name);
	}

	/** The id of the layout resource name, 0 when there is none. */
	public static int getLayoutRes(Context context, String name) {
		return getRes(context, "layout", name);
	}

	private static int getRes(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
