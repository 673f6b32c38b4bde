// Stand-in for Mob tools (not available here): a screen written as a plain object, shown inside the host activity MobUIShell
package com.mob.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class FakeActivity {
	// The extra of MobUIShell's intent naming the screen it hosts.
	static final String EXTRA_NAME = "com.mob.tools.FakeActivity";
	// Shown screens by name, until their host is gone.
	static final Map<String, FakeActivity> shown = new HashMap<String, FakeActivity>();
	private static int shownCount;

	/** The host activity; null until MobUIShell is created. */
	protected Activity activity;

	/** Starts a MobUIShell hosting this screen; intent (may be null) gives it extras. */
	public void show(Context context, Intent intent) {
		String name;
		synchronized (shown) {
			name = getClass().getName() + "#" + (++shownCount);
			shown.put(name, this);
		}
		Intent i = intent == null ? new Intent() : new Intent(intent);
		i.setClass(context, MobUIShell.class);
		i.putExtra(EXTRA_NAME, name);
		if (!(context instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(i);
	}

	public Context getContext() {
		return activity;
	}

	/** Runs r later on the main thread. */
	public void runOnUIThread(Runnable r) {
		runOnUIThread(r, 0);
	}

	public void runOnUIThread(Runnable r, long delayMs) {
		new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
	}

	/** Finishes the host activity. */
	public void finish() {
		if (activity != null) {
			activity.finish();
		}
	}

	public void onCreate() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/** Called when the host is finishing; true keeps it open. */
	public boolean onFinish() {
		return false;
	}
}
