/*
 * Feeds a synthetic camera frame holding a generated QR code into the capture screen. It checks
 * that decoding shows the text in a dialog and releases the camera, and that OK finishes the
 * screen.
 */
package com.norlelia.xjh.barcode.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norlelia.xjh.JobSupport;
import com.norlelia.xjh.R;
import com.norlelia.xjh.XjhTestRunner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(XjhTestRunner.class)
public class CaptureActivityTest {

	@Test
	public void aQrCodeInThePreviewShowsItsText() throws Exception {
		String text = "SMU202304180001";
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// the preview surface becomes ready
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		// Robolectric creates no real surface, so each registered callback is told by hand; that
		// is what opens the camera and starts the preview.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		// The camera is read from the private field by reflection to reach its shadow.
		ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(capture, "camera"));
		assertTrue(camera.isPreviewing());
		// a 640x480 frame: the code in its luminance plane, dark modules on white
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		// This is NV21 size: 640*480 luminance bytes plus half that again for chroma, 460800 in
		// all; 255 makes every luma pixel white.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				if (code.get(x, y)) {
					// Offsets 170 and 90 centre the 300-pixel code, being (640-300)/2 and
					// (480-300)/2; only the luminance plane is written.
					frame[(y + 90) * 640 + x + 170] = 0;
				}
			}
		}
		// The result may arrive after other work on the looper, so the dialog is awaited rather
		// than read at once.
		camera.invokePreviewCallback(frame);
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(capture.getString(R.string.barcode_tow_dimen_success), shadowOf(dialog).getTitle());
		assertEquals(text, shadowOf(dialog).getMessage());
		// The camera is released by the time the result shows.
		assertTrue(camera.isReleased());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(capture.isFinishing());
	}
}
