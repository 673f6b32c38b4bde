/*
 * Covers the login screen end to end against the test backend: password login with a network
 * failure, a wrong password and a back press, remembered accounts that sign in by a stored cookie
 * token, the SMS-code password reset, SMS autofill of the code, and logout. Sign-in state is read
 * back through the shared RCPerference and the DhDB table of Client rows, both taken from
 * IocContainer. tearDown closes every tracked activity after each test.
 */
package com.norlelia.xjh.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.mob.tools.MobUIShell;
import com.norlelia.xjh.BackendJobs;
import com.norlelia.xjh.JobSupport;
import com.norlelia.xjh.R;
import com.norlelia.xjh.common.RCApplication;
import com.norlelia.xjh.common.RCPerference;
import com.norlelia.xjh.db.Client;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import net.duohuo.dhroid.activity.ActivityTack;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.net.HttpManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends BackendJobs {

	@After
	public void tearDown() {
		// close the screens while this test's context still knows their receivers
		ActivityTack.getInstanse().exit(null);
	}

	@Test
	public void loginAndDemoLoginReachHome() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// nothing listens there: no reply
		RCApplication.mServerUrl = "http://127.0.0.1:1";
		signIn(login, "zhangsan", "123456");
		JobSupport.waitForToast("网络连接失败，请检查网络设置");
		// Pointing back at the test server lets the next attempts reach the backend.
		RCApplication.mServerUrl = server.url();
		signIn(login, "zhangsan", "wrong");
		JobSupport.waitForToast(login.getString(R.string.accountError));
		// A failed login starts no activity.
		assertNull(shadowOf(login).getNextStartedActivity());
		// the first back press only warns
		login.onBackPressed();
		assertEquals(login.getString(R.string.doubleClickLeave), ShadowToast.getTextOfLatestToast());

		signIn(login, "zhangsan", "123456");
		HomeActivity home = JobSupport.follow(login, HomeActivity.class);
		// zhangsan is the second backend account, with client id 1002.
		assertEquals(1002, home.jo.getInt("clientId"));
		RCPerference per = prefs();
		assertEquals("zhangsan", per.account);
		String rememberMe = server.data().getJSONArray("accounts").getJSONObject(1).getString("rememberMe");
		// The saved token is the cookie value, domain and path joined by semicolons, with the
		// value taken from that account's rememberMe.
		assertEquals(rememberMe + ";127.0.0.1;/", per.token);
		Client saved = db().queryFrist(Client.class, ":id = ?", 1002L);
		// The account's Client row stores the same token, which a later login by remembered
		// account uses.
		assertEquals(per.token, saved.getToken());

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		again.findViewById(R.id.demo_login).performClick();
		home = JobSupport.follow(again, HomeActivity.class);
		assertEquals("test", home.jo.getString("account"));
		// The demo account adds its own Client row, making two.
		assertEquals(2, db().queryAll(Client.class).size());
	}

	@Test
	public void rememberedAccountLogsInByCookieAndIsDeleted() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		signIn(login, "zhangsan", "123456");
		JobSupport.follow(login, HomeActivity.class);
		// Clearing the cookie store means the next login can only sign in through the saved token.
		HttpManager.getCookieStore().clear();

		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ListView rows = openAccounts(login);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		EditText pwd = (EditText) login.findViewById(R.id.password_edit);
		assertEquals("zhangsan", ((TextView) login.findViewById(R.id.username_edit)).getText().toString());
		// The remembered row fills in the name but not the real password.
		assertFalse(pwd.getText().toString().equals("123456"));
		login.findViewById(R.id.signin_button).performClick();
		HomeActivity home = JobSupport.follow(login, HomeActivity.class);
		assertEquals(1002, home.jo.getInt("clientId"));

		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		rows = openAccounts(login);
		// The row's delete icon removes the account from the database and from the drop-down.
		rows.getChildAt(0).findViewById(R.id.ib_username_item_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, db().queryAll(Client.class).size());
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	public void aRememberedAccountWithoutCookieGetsTheAccountError() throws Exception {
		Client client = new Client();
		client.setId(1002L);
		client.setLoginName("zhangsan");
		// A token whose three fields are all empty gives no usable cookie, so the backend answers
		// with the account error.
		client.setToken(";;");
		db().save(client);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ListView rows = openAccounts(login);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		login.findViewById(R.id.signin_button).performClick();
		JobSupport.waitForToast(login.getString(R.string.accountError));
	}

	@Test
	public void smsCodeResetsThePassword() throws Exception {
		String phone = "13800138000";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_pwd).performClick();
		popup().findViewById(R.id.menu_use_phone).performClick();
		MobUIShell shell = JobSupport.follow(login, MobUIShell.class);
		// the country rules come on a worker thread right after the screen opens
		Thread.sleep(300);
		EditText phoneNum = (EditText) shell.findViewById(R.id.phone_get_phone_num);
		final TextView getCode = (TextView) shell.findViewById(R.id.phone_get_code);
		phoneNum.setText("12345");
		getCode.performClick();
		// A malformed number is refused locally: the toast is already there without waiting.
		assertEquals(shell.getString(R.string.smssdk_write_right_mobile_phone), ShadowToast.getTextOfLatestToast());
		phoneNum.setText("13900000000");
		getCode.performClick();
		// A valid number with no bound account is refused by the backend.
		JobSupport.waitForToast(shell.getString(R.string.phone_not_bind));

		phoneNum.setText(phone);
		getCode.performClick();
		// the count down starts a second after the code is recorded: let the clock run
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() {
				// Each poll advances the main looper clock 100 ms so the delayed countdown can
				// start.
				shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
				return !getCode.isEnabled();
			}
		});
		// The button text shows the countdown, which contains 59 once it has begun.
		assertTrue(getCode.getText().toString(), getCode.getText().toString().contains("59"));
		Properties codes = new Properties();
		// The code sent to each phone is read from the properties file, keyed by phone number.
		FileInputStream in = new FileInputStream(codesFile());
		codes.load(in);
		in.close();
		EditText code = (EditText) shell.findViewById(R.id.phone_get_input_code);
		code.setText("0000");
		shell.findViewById(R.id.phone_get_confirm).performClick();
		// A wrong code reports status 468 in the toast.
		JobSupport.waitForToast(shell.getString(R.string.virification_code_wrong_with_status, 468));
		code.setText(codes.getProperty(phone));
		shell.findViewById(R.id.phone_get_confirm).performClick();

		ResetPwdActivity reset = JobSupport.follow(shell, ResetPwdActivity.class);
		EditText newPwd = (EditText) reset.findViewById(R.id.new_pwd);
		newPwd.setText("abc789");
		EditText confirmPwd = (EditText) reset.findViewById(R.id.confirm_pwd);
		// the match is checked when the confirm field loses focus
		confirmPwd.requestFocus();
		confirmPwd.setText("abc788");
		// Moving focus to the new-password field takes it from the confirm field, which runs the
		// match check.
		newPwd.requestFocus();
		assertEquals(reset.getString(R.string.pwd_not_match), ShadowToast.getTextOfLatestToast());
		reset.findViewById(R.id.confirm).performClick();
		// A confirm with mismatched fields sends nothing: the stored password is still the old
		// one.
		assertEquals("123456", server.data().getJSONArray("accounts").getJSONObject(1).getString("password"));
		confirmPwd.requestFocus();
		confirmPwd.setText("abc789");
		newPwd.requestFocus();
		// edited after the match: not sent
		newPwd.setText("abc780");
		// Clearing toasts shows that the mismatch toast below comes from this confirm.
		ShadowToast.reset();
		reset.findViewById(R.id.confirm).performClick();
		assertEquals(reset.getString(R.string.pwd_not_match), ShadowToast.getTextOfLatestToast());
		newPwd.setText("abc789");
		confirmPwd.requestFocus();
		reset.findViewById(R.id.confirm).performClick();
		final String done = reset.getString(R.string.modify_success);
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// The success dialog is found by its text among the latest alert dialog's views.
				return d != null && JobSupport.texts(d.getWindow().getDecorView()).contains(done);
			}
		});
		assertEquals("abc789", server.data().getJSONArray("accounts").getJSONObject(1).getString("password"));

		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The new password now signs in.
		signIn(login, "zhangsan", "abc789");
		JobSupport.follow(login, HomeActivity.class);
	}

	@Test
	public void smsBroadcastFillsTheCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The SMS-code screen is opened directly instead of through the forget-password menu.
		new PhoneGetPwdActivity().show(login, null);
		MobUIShell shell = JobSupport.follow(login, MobUIShell.class);
		final EditText code = (EditText) shell.findViewById(R.id.phone_get_input_code);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The PDU, in 3gpp format, arrives as the platform's SMS broadcast; the screen must pull
		// the code out of the message text.
		sms.putExtra("pdus", new Object[] { deliverPdu("10690000", "【小金虎】验证码 4821，5分钟内有效") });
		sms.putExtra("format", "3gpp");
		shell.sendBroadcast(sms);
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() {
				return code.getText().toString().equals("4821");
			}
		});
		// the delete icon shows while the field has focus and text, and a tap on it clears the field
		code.requestFocus();
		// Index 2 of the compound drawables is the right-hand one.
		assertTrue(code.getCompoundDrawables()[2] != null);
		long t = SystemClock.uptimeMillis();
		// Down and up two pixels in from the right edge land on the delete icon.
		code.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, code.getWidth() - 2, 5, 0));
		code.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, code.getWidth() - 2, 5, 0));
		assertEquals("", code.getText().toString());
		assertNull(code.getCompoundDrawables()[2]);
	}

	@Test
	public void logoutReturnsToLoginAndClearsTheToken() throws Exception {
		RCPerference per = prefs();
		// firstStart is set to false before the flow, so the splash at the end runs with that
		// value.
		per.firstStart = "false";
		per.commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.demo_login).performClick();
		HomeActivity home = JobSupport.follow(login, HomeActivity.class);
		assertFalse(prefs().token.isEmpty());
		// Demo login leaves both a token and session cookies, which logout must clear.
		assertFalse(HttpManager.getCookieStore().getCookies().isEmpty());

		home.findViewById(R.id.main_title_menu).performClick();
		popup().findViewById(R.id.logout).performClick();
		JobSupport.follow(home, LoginActivity.class);
		assertTrue(home.isFinishing());
		assertEquals("", prefs().token);
		assertTrue(HttpManager.getCookieStore().getCookies().isEmpty());

		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The splash moves on after a delay, so 3 seconds of main-looper time are run.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		JobSupport.follow(splash, LoginActivity.class);
	}

	/** A GSM SMS-DELIVER PDU (no SMSC, UCS-2 text) as a phone receives it. */
	private static byte[] deliverPdu(String from, String text) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] { 0x00, 0x04, (byte) from.length(), (byte) 0x81 });
		// Odd-length numbers are padded with F so the digits pair up.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair is written with its digits swapped: "10690000" gives bytes 0x01, 0x96,
			// 0x00, 0x00.
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(new byte[] { 0x00, 0x08, 0x52, 0x50, 0x21, 0x01, 0x00, 0x00, 0x23 });
		byte[] ud = text.getBytes("UTF-16BE");
		// The user-data length is the byte count of the UTF-16BE text, two per character here;
		// write keeps only the low byte.
		pdu.write(ud.length);
		pdu.write(ud);
		return pdu.toByteArray();
	}

	private static void signIn(LoginActivity login, String account, String pwd) {
		((TextView) login.findViewById(R.id.username_edit)).setText(account);
		((TextView) login.findViewById(R.id.password_edit)).setText(pwd);
		// signIn only taps; callers wait for the outcome themselves.
		login.findViewById(R.id.signin_button).performClick();
	}

	/** Taps the arrow and returns the laid-out drop-down of remembered accounts. */
	private static ListView openAccounts(LoginActivity login) {
		login.findViewById(R.id.username_list).performClick();
		// Idling lays out the drop-down so its rows exist as children.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
	}

	private static View popup() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The latest popup must still be showing before its view is used.
		assertTrue(pop.isShowing());
		return pop.getContentView();
	}

	private static File codesFile() {
		return new File(System.getProperty("java.io.tmpdir"), "smssdk-codes.properties");
	}

	private static RCPerference prefs() {
		RCPerference per = IocContainer.getShare().get(RCPerference.class);
		// load refreshes the shared instance so the values read are the latest stored ones.
		per.load();
		return per;
	}

	private static DhDB db() {
		return IocContainer.getShare().get(DhDB.class);
	}
}
