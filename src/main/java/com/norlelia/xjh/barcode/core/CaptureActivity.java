/*
 * Runs a camera preview and decodes frames for QR and a set of 1-D formats, then shows the first
 * decoded text in a dialog whose button closes the screen. The camera is opened only once the
 * preview surface exists, from onResume or surfaceCreated, and is released in onPause. Each
 * one-shot preview frame is decoded on a single-thread executor. The outcome is posted back to the
 * main thread, which either asks for another frame or releases the camera and shows the result, so
 * one frame is in flight at a time.
 */
package com.norlelia.xjh.barcode.core;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.norlelia.xjh.R;

/**
 * Scans a QR or 1-D code with the camera and shows what it holds.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	/**
	 * True between surfaceCreated and surfaceDestroyed; it decides whether onResume can open the
	 * camera at once or must wait for the surface callback.
	 */
	private boolean hasSurface;
	private SurfaceHolder holder;
	/**
	 * Used only on the decoder thread, one frame after another, and reset after each frame.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	// frames are decoded one at a time off the UI thread
	private final ExecutorService decoder = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		((TextView) findViewById(R.id.status_view)).setText(R.string.msg_default_status);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13,
				BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_39,
				BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR));
		reader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface) {
			openCamera();
		} else {
			// The surface is not ready yet, so surfaceCreated opens the camera later.
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		if (!hasSurface) {
			// With a surface present the callback stays registered, so surfaceDestroyed can still
			// clear hasSurface.
			holder.removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		decoder.shutdown();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void openCamera() {
		// Both onResume and surfaceCreated can reach here; the guard keeps a second open from
		// happening while a camera is held.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// Asks for one frame only; the next is requested after this one has been decoded.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// no camera, or it is busy or refused
			closeCamera();
			Toast.makeText(this, R.string.msg_camera_framework_bug, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// The size is read here, while the camera is still open, because it may be released before
		// the decoder task runs.
		final Camera.Size size = cam.getParameters().getPreviewSize();
		decoder.execute(new Runnable() {
			@Override
			public void run() {
				Result result = null;
				try {
					// the preview frame starts with its luminance plane
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
							size.height, 0, 0, size.width, size.height, false);
					result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
				} catch (ReaderException e) {
					// no code in this frame
				} finally {
					// Reset whether or not a code was found, since decodeWithState leaves state in
					// the reader.
					reader.reset();
				}
				final Result found = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// the screen may have paused meanwhile
						if (camera == null) {
							return;
						}
						if (found == null) {
							// Nothing found, so the next frame is requested.
							camera.setOneShotPreviewCallback(CaptureActivity.this);
						} else {
							// The camera is released before the dialog appears, so no further
							// frames come in.
							closeCamera();
							showResult(found);
						}
					}
				});
			}
		});
	}

	private void showResult(Result result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
		// A code that decodes to empty text gets the failure message and no title.
		if (TextUtils.isEmpty(result.getText())) {
			builder.setMessage(R.string.barcode_msg_fail);
		} else {
			// QR gets the two-dimensional title, and every other format gets the one-dimensional
			// one.
			builder.setTitle(result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? R.string.barcode_tow_dimen_success
					: R.string.barcode_one_dimen_success).setMessage(result.getText());
		}
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).show();
	}
}
