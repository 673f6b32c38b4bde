// Stand-in for the net.duohuo.dhroid framework (not served by any registry): the stack of open activities, used to close screens
package net.duohuo.dhroid.activity;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ActivityTack {

	private static final ActivityTack instanse = new ActivityTack();

	// bottom first, top last
	private final List<Activity> activityList = new ArrayList<Activity>();

	public static ActivityTack getInstanse() {
		return instanse;
	}

	public void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/** Untracks without finishing (BaseActivity.onDestroy) */
	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/** Untracks and finishes the activity */
	public void popActivity(Activity activity) {
		activityList.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * Pops the activities above the topmost one of the class; that one stays. Nothing happens
	 * when no activity of the class is tracked.
	 */
	public void popUntilActivity(Class<?> clazz) {
		Activity target = getActivityByClass(clazz);
		if (target == null) {
			return;
		}
		while (activityList.get(activityList.size() - 1) != target) {
			popActivity(activityList.get(activityList.size() - 1));
		}
	}

	/** The topmost tracked activity of the class, or null */
	public Activity getActivityByClass(Class<?> clazz) {
		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (activityList.get(i).getClass() == clazz) {
				return activityList.get(i);
			}
		}
		return null;
	}

	/** Finishes every tracked activity */
	public void exit(Context context) {
		while (!activityList.isEmpty()) {
			popActivity(activityList.get(activityList.size() - 1));
		}
	}
}
