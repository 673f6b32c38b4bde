/*
 * Exercises the security screens reached from SafeActivity: password change, email binding, and
 * phone binding with an SMS code. Each result is checked against the backend's first account
 * record. setUp logs in with the demo link and keeps the SafeActivity controller, so a test can
 * pause and resume it around another screen. resetPassword fills the password form and resets the
 * toast and dialog shadows just before confirming.
 */
package com.norlelia.xjh.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.mob.tools.MobUIShell;
import com.norlelia.xjh.BackendJobs;
import com.norlelia.xjh.JobSupport;
import com.norlelia.xjh.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SafeActivityTest extends BackendJobs {

	/**
	 * The backend's record of the test account; tests read its password and bind fields after each
	 * action.
	 */
	private JSONObject account;
	private ActivityController<SafeActivity> safeController;
	private SafeActivity safe;

	/** Logs in through the demo link, then opens Security. */
	@Before
	public void setUp() throws Exception {
		// The record is taken before logging in, so tests inspect the same object the backend
		// changes.
		account = server.data().getJSONArray("accounts").getJSONObject(0);
		JobSupport.demoLogin();
		safeController = Robolectric.buildActivity(SafeActivity.class).setup();
		safe = safeController.get();
	}

	private void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Fills the password screen; the confirm field then loses focus, which checks the match. */
	private ResetPasswordActivity resetPassword(String old, String pwd, String confirm) {
		safe.findViewById(R.id.pwd_modify_bg).performClick();
		ResetPasswordActivity reset = JobSupport.follow(safe, ResetPasswordActivity.class);
		type(reset, R.id.old_pwd, old);
		type(reset, R.id.new_pwd, pwd);
		type(reset, R.id.confirm_pwd, confirm);
		// Focusing confirm and then old makes confirm lose focus, which is when the match is
		// checked.
		reset.findViewById(R.id.confirm_pwd).requestFocus();
		reset.findViewById(R.id.old_pwd).requestFocus();
		// Resetting here drops earlier toasts and dialogs, so assertions see only what the confirm
		// click produced.
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		reset.findViewById(R.id.confirm).performClick();
		return reset;
	}

	@Test
	public void changingThePasswordSavesIt() throws Exception {
		ResetPasswordActivity reset = resetPassword("test", "s3cret", "s3cret");
		JobSupport.waitForToast(reset.getString(R.string.modify_success));
		// The backend record itself must now hold the new password.
		assertEquals("s3cret", account.getString("password"));
	}

	@Test
	public void wrongOldPasswordOrMismatchKeepsThePassword() throws Exception {
		resetPassword("nope", "s3cret", "s3cret");
		JobSupport.waitForToast("原密码错误");
		// The confirmation differs by one letter, so the screen refuses before sending anything.
		ResetPasswordActivity reset = resetPassword("test", "s3cret", "s3cre");
		assertEquals(reset.getString(R.string.pwd_not_match), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no request, so no progress dialog
		assertEquals("test", account.getString("password"));
	}

	@Test
	public void confirmComparesThePasswordsAsTheyAreNow() throws Exception {
		safe.findViewById(R.id.pwd_modify_bg).performClick();
		ResetPasswordActivity reset = JobSupport.follow(safe, ResetPasswordActivity.class);
		type(reset, R.id.old_pwd, "test");
		type(reset, R.id.new_pwd, "s3cret");
		// Focus reaches confirm before its text is typed, so no focus-loss check sees the final
		// text; the click itself must compare.
		reset.findViewById(R.id.confirm_pwd).requestFocus();
		type(reset, R.id.confirm_pwd, "s3cret");
		// tapped while the confirm field still has focus
		reset.findViewById(R.id.confirm).performClick();
		JobSupport.waitForToast(reset.getString(R.string.modify_success));
		assertEquals("s3cret", account.getString("password"));
	}

	@Test
	public void bindingAnEmailSavesIt() throws Exception {
		safe.findViewById(R.id.email_bind_bg).performClick();
		EmailBindActivity bind = JobSupport.follow(safe, EmailBindActivity.class);
		type(bind, R.id.input_email, "demo@example.com");
		bind.findViewById(R.id.bind).performClick();
		JobSupport.waitForDialog("邮箱绑定成功");
		assertEquals("demo@example.com", account.getString("bindEmail"));
	}

	@Test
	public void aMalformedEmailIsNotSent() {
		safe.findViewById(R.id.email_bind_bg).performClick();
		EmailBindActivity bind = JobSupport.follow(safe, EmailBindActivity.class);
		// a one-letter top-level domain: the backend would take it, the app must not send it
		type(bind, R.id.input_email, "demo@example.c");
		// Resetting dialogs lets the null check below show that no progress dialog, and so no
		// request, was started.
		ShadowAlertDialog.reset();
		bind.findViewById(R.id.bind).performClick();
		assertEquals(bind.getString(R.string.input_right_email), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Idling runs anything posted, so a request sent anyway would have had its chance to
		// change the account.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(account.has("bindEmail"));
	}

	@Test
	public void bindingAPhoneWithTheSmsCode() throws Exception {
		safe.findViewById(R.id.phone_bind_bg).performClick();
		final MobUIShell shell = JobSupport.follow(safe, MobUIShell.class);
		// The phone screen covers Security, so Security is paused as the system would do.
		safeController.pause();
		// a number of its own, so an older record cannot answer for it
		final String phone = String.format("139%08d", System.nanoTime() % 100000000L);
		type(shell, R.id.phone_num, phone);
		Thread.sleep(300); // the zones' rules arrive from the SMS service
		shell.findViewById(R.id.get_bind_code).performClick();
		final String[] code = new String[1];
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() throws Exception {
				// The code sent for the number is read from a properties file in the temp
				// directory, keyed by phone, and polled until it appears.
				File f = new File(System.getProperty("java.io.tmpdir"), "smssdk-codes.properties");
				Properties sms = new Properties();
				if (f.exists()) {
					FileInputStream in = new FileInputStream(f);
					sms.load(in);
					in.close();
				}
				code[0] = sms.getProperty(phone);
				return code[0] != null;
			}
		});
		type(shell, R.id.input_code, code[0]);
		shell.findViewById(R.id.bind).performClick();
		// Success must show as a dialog, and the backend record must now hold the number.
		AlertDialog done = JobSupport.waitForDialog(shell.getString(R.string.phone_bind_success));
		assertEquals(phone, account.getString("bindPhone"));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After resuming, Security must show the newly bound number.
		safeController.resume();
		assertEquals(phone, ((TextView) safe.findViewById(R.id.bindPhone)).getText().toString());
	}
}
