/*
 * Runs the app end to end without a device. main drives JUnit on this class, so the Robolectric
 * runner applies. The test starts the backend on the port the app already targets, builds the
 * splash and advances its delay. It then waits for the screen the splash starts and prints that
 * screen's texts. The exit status is 0 only when the test passed.
 */
package com.norlelia.xjh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;

import com.norlelia.xjh.common.RCApplication;
import com.norlelia.xjh.view.MainActivity;

import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;

/**
 * The start command: runs the backend stand-in on the address the manifest names, then the app
 * under Robolectric (RCApplication, MainActivity), lets the 3 s splash and the update check run,
 * and prints the screen it reaches with its visible texts.
 */
@RunWith(XjhTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// The port comes from the app's own server URL, so no URL has to be rewritten.
		BackendServer server = BackendServer.start(new URL(RCApplication.mServerUrl).getPort());
		System.out.println("backend stand-in at " + server.url());
		final Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("== " + splash.getClass().getSimpleName());
		// Moves the main looper's clock on 3 seconds, so the splash's delayed work runs at once.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		Intent next = null;
		long end = System.currentTimeMillis() + 15000;
		// The update reply comes from a worker thread, so the looper is idled again and again, for
		// up to 15 s, until a start intent shows up.
		while (next == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
			Thread.sleep(20);
		}
		if (next == null) {
			System.out.println("the splash started no screen");
			return;
		}
		// Builds whatever class the intent names and passes it the intent, so the screen sees its
		// extras.
		Activity reached = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + reached.getClass().getSimpleName());
		System.out.print(JobSupport.texts(reached.getWindow().getDecorView()));
		server.stop();
	}
}
