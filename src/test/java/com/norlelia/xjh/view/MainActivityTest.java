/*
 * Drives the splash screen through each of its outcomes against the test backend. Each test builds
 * the splash and advances the main looper past its 3 s wait. It then checks which screen, toast or
 * dialog follows. The outcomes covered are first start, a stored login that is fresh, too old or
 * unknown, a backend that is down, no network, and an offered update. remember seeds both the
 * backend account and the app's stored login, and dialogSaying and next poll until an asynchronous
 * dialog or started intent shows up.
 */
package com.norlelia.xjh.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.norlelia.xjh.BackendJobs;
import com.norlelia.xjh.JobSupport;
import com.norlelia.xjh.R;
import com.norlelia.xjh.common.RCPerference;
import com.norlelia.xjh.db.Client;

import java.io.File;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.net.HttpManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends BackendJobs {

	@Test
	public void firstStartShowsTheGuideThenLogin() {
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Advancing the looper clock 3 s lets the splash's delayed step run; without it nothing
		// would be started yet.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		RCViewPagerActivity guide = JobSupport.follow(splash, RCViewPagerActivity.class);
		// The first start is recorded as the string "false", so a later launch skips the guide.
		assertEquals("false", IocContainer.getShare().get(RCPerference.class).firstStart);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(com.norlelia.xjh.R.id.viewpager);
		// The start button is clicked only after moving to the third page and idling so the page
		// change is applied.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(com.norlelia.xjh.R.id.start).performClick();
		JobSupport.follow(guide, LoginActivity.class);
	}

	@Test
	public void storedLoginUnder30DaysGoesHome() throws Exception {
		remember(29, "a1b2c3");
		HomeActivity home = JobSupport.follow(splash(), HomeActivity.class);
		assertEquals("test", home.jo.getString("account"));
		assertEquals(1001, home.jo.getInt("clientId"));
	}

	@Test
	public void storedLoginOf30DaysOrAnUnknownTokenGoesToLogin() throws Exception {
		// Exactly 30 days already sends the user to login, the boundary against the 29 days that
		// go home.
		remember(30, "a1b2c3");
		JobSupport.follow(splash(), LoginActivity.class);
		// recent, but the backend no longer knows the token
		remember(1, "expired");
		JobSupport.follow(splash(), LoginActivity.class);
		// the last login got no rememberMe cookie
		IocContainer.getShare().get(RCPerference.class).token = ";;";
		IocContainer.getShare().get(RCPerference.class).commit();
		JobSupport.follow(splash(), LoginActivity.class);
	}

	@Test
	public void storedLoginWithTheBackendDownShowsTheErrorThenLogin() throws Exception {
		remember(1, "a1b2c3");
		// Stopping the server makes the stored-login check fail with a network error instead of a
		// reply.
		server.stop();
		final MainActivity splash = splash();
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
		// Right after the toast no screen has been started; the move to login comes only after 2 s
		// more.
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		JobSupport.follow(splash, LoginActivity.class);
	}

	@Test
	public void noNetworkShowsTheDialogWhoseButtonClosesTheApp() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity splash = splash();
		AlertDialog dialog = dialogSaying(splash.getString(R.string.net_disable));
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		// Even 3 s later nothing is started while the dialog is up; only its positive button ends
		// the splash.
		assertNull(shadowOf(splash).getNextStartedActivity());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void newerVersionUpdateDownloadsAndHandsTheFileToTheInstaller() throws Exception {
		// Raising the backend's versionCode to 2 makes the update dialog appear.
		server.data().getJSONObject("app").put("versionCode", 2);
		MainActivity splash = splash();
		dialogSaying(splash.getString(R.string.soft_update_info)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the splash goes on (first start: the guide) once the file is handed to the installer
		assertEquals(RCViewPagerActivity.class.getName(), next(splash).getComponent().getClassName());
		// Each getNextStartedActivity call takes one recorded intent, so once next has taken the
		// guide's, this call yields the installer's.
		Intent install = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("xjh-1.0.apk", apk.getName());
		// The downloaded file's first line must name the app and the new version code 2.
		assertTrue(new Scanner(apk, "UTF-8").nextLine().startsWith("xjh 1.0 (2)"));
	}

	@Test
	public void newerVersionLaterGoesOn() throws Exception {
		server.data().getJSONObject("app").put("versionCode", 2);
		remember(1, "a1b2c3");
		MainActivity splash = splash();
		dialogSaying(splash.getString(R.string.soft_update_info)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		JobSupport.follow(splash, HomeActivity.class);
	}

	// A stored login of the test account (rememberMe "a1b2c3" on the backend), the given days ago
	private void remember(int daysAgo, String rememberMe) throws Exception {
		// The backend account always keeps "a1b2c3" whatever rememberMe is passed, so passing
		// another value stores a token the backend does not know.
		server.data().getJSONArray("accounts").getJSONObject(0).put("rememberMe", "a1b2c3");
		RCPerference pref = IocContainer.getShare().get(RCPerference.class);
		pref.firstStart = "false";
		pref.client = new Client();
		pref.client.setId(1001L);
		// The L keeps the product in long: 29 days is 2,505,600,000 ms, past the int maximum of
		// 2,147,483,647.
		pref.client.setLoginDate(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
		// The token is kept as three semicolon-separated fields: the rememberMe value, the host
		// and the path.
		pref.token = rememberMe + ";127.0.0.1;/";
		pref.commit();
		// Clearing cookies leaves the stored token as the only credential, so an earlier test's
		// session cannot carry over.
		HttpManager.getCookieStore().clear();
	}

	// The splash, after its 3 s
	private MainActivity splash() {
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		return splash;
	}

	private AlertDialog dialogSaying(final String message) {
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// Matching the message keeps an earlier, different dialog from being taken for
				// this one.
				return d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString());
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private Intent next(final MainActivity splash) {
		// A one-element array lets the anonymous condition hand the intent out, since captured
		// locals must be final.
		final Intent[] next = new Intent[1];
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() {
				next[0] = shadowOf(splash).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}
}
