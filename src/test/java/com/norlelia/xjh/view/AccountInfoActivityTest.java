/*
 * Tests the account info screen reached from Mine: each edit opens EditInfoActivity for a result,
 * types a value and confirms, and confirmAndReturn accepts the success dialog and delivers the
 * editor's result back so the row refreshes. Results are checked both in the backend's account
 * data and on screen. A save the backend refuses, and the avatar flow from gallery pick through
 * crop to upload, are covered as well.
 */
package com.norlelia.xjh.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.norlelia.xjh.BackendJobs;
import com.norlelia.xjh.JobSupport;
import com.norlelia.xjh.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountInfoActivityTest extends BackendJobs {

	/** Demo login, Mine from the Home menu, then its info row. */
	private AccountInfoActivity openAccountInfo() {
		HomeActivity home = JobSupport.openMine();
		home.findViewById(R.id.info).performClick();
		return JobSupport.follow(home, AccountInfoActivity.class);
	}

	/** Opens the editor from a row, types the value and confirms; returns the editor. */
	private EditInfoActivity edit(AccountInfoActivity info, int row, int field, String value) {
		info.findViewById(row).performClick();
		// The request is only peeked here; confirmAndReturn later takes the same entry to deliver
		// the result.
		Intent next = shadowOf(info).peekNextStartedActivityForResult().intent;
		EditInfoActivity editor = Robolectric.buildActivity(EditInfoActivity.class, next).setup().get();
		((TextView) editor.findViewById(field)).setText(value);
		// Clearing toasts first lets a later wait see only the toast this confirm produces.
		ShadowToast.reset();
		editor.findViewById(R.id.confirm).performClick();
		return editor;
	}

	/** Confirms the editor's success dialog and hands its result back to the account screen. */
	private void confirmAndReturn(AccountInfoActivity info, EditInfoActivity editor) {
		AlertDialog done = JobSupport.waitForDialog(editor.getString(R.string.modify_success));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's click handler finish the editor before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(editor.isFinishing());
		ShadowActivity.IntentForResult sent = shadowOf(info).getNextStartedActivityForResult();
		shadowOf(info).receiveResult(sent.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		// Idling again lets the account screen apply the result to its row.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void editingTheNameSavesItAndTheRowShowsIt() throws Exception {
		AccountInfoActivity info = openAccountInfo();
		EditInfoActivity editor = edit(info, R.id.nameBg, R.id.edit_text, "王小明");
		confirmAndReturn(info, editor);
		assertEquals("王小明", server.data().getJSONArray("accounts").getJSONObject(0).getString("name"));
		assertEquals("王小明", ((TextView) info.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void markUsesItsOwnViewAndARefusedSaveSaysModifyFail() throws Exception {
		AccountInfoActivity info = openAccountInfo();
		// The mark keeps its line break through the backend and back onto the screen.
		EditInfoActivity editor = edit(info, R.id.markBg, R.id.markEdit, "第一行\n第二行");
		confirmAndReturn(info, editor);
		JSONObject account = server.data().getJSONArray("accounts").getJSONObject(0);
		assertEquals("第一行\n第二行", account.getString("mark"));
		assertEquals("第一行\n第二行", ((TextView) info.findViewById(R.id.mark)).getText().toString());
		// an empty name is refused by the backend: the editor stays, the name is kept
		final EditInfoActivity refused = edit(info, R.id.nameBg, R.id.edit_text, "");
		// A refused save shows modify_fail as a toast instead of the success dialog.
		JobSupport.waitForToast(refused.getString(R.string.modify_fail));
		assertFalse(refused.isFinishing());
		assertEquals("演示用户", account.getString("name"));
	}

	@Test
	public void theCroppedAvatarIsUploaded() throws Exception {
		final AccountInfoActivity info = openAccountInfo();
		info.findViewById(R.id.head_img).performClick();
		// Item 1 of the photo dialog leads to the gallery pick checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// the gallery hands back a picture, the crop screen writes its square where it is told
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File chosen = new File(RuntimeEnvironment.getApplication().getFilesDir(), "chosen.jpg");
		// The chosen picture is 640x480, so the crop step gets a non-square source.
		writeJpeg(chosen, 640, 480);
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
		// The crop request is started after the pick result is handled, so the test waits for it
		// to appear.
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() {
				return shadowOf(info).peekNextStartedActivityForResult() != null;
			}
		});
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(chosen), crop.intent.getData());
		// The crop screen is told where to write through EXTRA_OUTPUT; the test writes a 480x480
		// picture at that path and returns no data, so the app must read the file.
		File photo = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		writeJpeg(photo, 480, 480);
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
		final JSONObject account = server.data().getJSONArray("accounts").getJSONObject(0);
		// The upload is done when clientPic moves away from its initial path.
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() throws Exception {
				return !account.getString("clientPic").equals("/upload/avatar/1001.png");
			}
		});
		InputStream in = new URL(server.url() + account.getString("clientPic")).openStream();
		// The file served at the new path must match the cropped file byte for byte.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
		in.close();
	}

	private static void writeJpeg(File file, int w, int h) throws Exception {
		// A solid red ARGB bitmap, compressed as JPEG at quality 90.
		Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}
}
