// Stand-in for Mob tools (not available here): the activity hosting a FakeActivity, passing it its lifecycle
package com.mob.tools;

import android.app.Activity;
import android.os.Bundle;

public class MobUIShell extends Activity {
	private String name;
	private FakeActivity fake;
	// onFinish has been called and allowed the finish
	private boolean finished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		name = getIntent().getStringExtra(FakeActivity.EXTRA_NAME);
		synchronized (FakeActivity.shown) {
			fake = name == null ? null : FakeActivity.shown.get(name);
		}
		if (fake == null) {
			// Nothing to host (e.g. started without FakeActivity.show).
			super.finish();
			return;
		}
		fake.activity = this;
		fake.onCreate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (fake != null) {
			fake.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (fake != null) {
			fake.onPause();
		}
	}

	@Override
	public void finish() {
		if (fake != null && !finished) {
			if (fake.onFinish()) {
				return;
			}
			finished = true;
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Destroyed for good without finish(): the screen still gets its onFinish.
		if (fake != null && !isChangingConfigurations()) {
			if (!finished) {
				finished = true;
				fake.onFinish();
			}
			synchronized (FakeActivity.shown) {
				FakeActivity.shown.remove(name);
			}
		}
		super.onDestroy();
	}
}
