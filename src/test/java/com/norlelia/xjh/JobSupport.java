package com.norlelia.xjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;

import backend.BackendServer;

import com.norlelia.xjh.common.RCApplication;
import com.norlelia.xjh.view.HomeActivity;
import com.norlelia.xjh.view.LoginActivity;

import net.duohuo.dhroid.activity.ActivityTack;
import net.duohuo.dhroid.net.HttpManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the job tests share: the backend stand-in in this process, waiting for replies on the main
 * looper, following the screen an activity starts, and reading a screen's visible texts.
 */
public final class JobSupport {

	/**
	 * Checked repeatedly by waitFor. If it throws, the test fails.
	 */
	public interface Condition {
		boolean ok() throws Exception;
	}

	private JobSupport() {
	}

	/** Starts a fresh backend on a free port and points the app at it. */
	public static BackendServer startBackend() throws IOException {
		// Port 0 lets the system pick a free port, so tests do not clash on a fixed one.
		BackendServer server = BackendServer.start(0);
		RCApplication.mServerUrl = server.url();
		RCApplication.mServerResourceUrl = server.url();
		// Cookies from an earlier test would otherwise carry its login into this one.
		HttpManager.getCookieStore().clear();
		ActivityTack.getInstanse().exit(null);
		return server;
	}

	/** Runs the main looper until the condition holds (replies come from worker threads). */
	public static void waitFor(Condition condition) {
		// A 15 s budget. The condition is checked after each looper drain, with a 20 ms pause so
		// worker threads can post their replies.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.ok()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// A throwing condition fails the test at once instead of being retried.
			throw new AssertionError(e);
		}
		fail("timed out waiting");
	}

	/** Waits until the latest toast says that text. */
	public static void waitForToast(final String text) {
		waitFor(new Condition() {
			public boolean ok() {
				// Only the latest toast counts; an older toast with that text does not end the
				// wait.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits for a shown dialog with that message (a progress dialog may come first). */
	public static AlertDialog waitForDialog(final String message) {
		waitFor(new Condition() {
			public boolean ok() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// The message may be null or not a String, so it is compared through
				// String.valueOf.
				return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for the activity to start another screen of that class, and starts it. */
	public static <T extends Activity> T follow(final Activity from, Class<T> clazz) {
		final Intent[] next = new Intent[1];
		waitFor(new Condition() {
			public boolean ok() {
				// getNextStartedActivity takes the intent off the list, so it is kept here for the
				// check below.
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(clazz.getName(), next[0].getComponent().getClassName());
		// setup runs create, start, resume and visible, so the new screen is fully built.
		T activity = Robolectric.buildActivity(clazz, next[0]).setup().get();
		assertNotNull(activity);
		return activity;
	}

	/** Logs in through the login screen's demo link and returns the Home screen it opens. */
	public static HomeActivity demoLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.demo_login).performClick();
		return follow(login, HomeActivity.class);
	}

	/** Demo login, then Mine from the Home menu; waits for the account's name. */
	public static HomeActivity openMine() {
		final HomeActivity home = demoLogin();
		home.findViewById(R.id.main_title_menu).performClick();
		// The Home menu opens a popup window, and its item is clicked through the latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.mine_menu_item).performClick();
		waitFor(new Condition() {
			public boolean ok() {
				TextView name = (TextView) home.findViewById(R.id.name);
				// Mine fills the name after the account reply, so a non-empty name marks the page
				// as loaded.
				return name != null && name.getText().length() > 0;
			}
		});
		return home;
	}

	/** The visible texts of a view tree, one a line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A hidden view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their texts count. Empty texts add no
		// line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
