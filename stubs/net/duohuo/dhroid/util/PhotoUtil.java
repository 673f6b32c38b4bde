// Stand-in for the net.duohuo.dhroid framework (not served by any registry): takes a picture from the camera or the gallery, crops and shrinks it
package net.duohuo.dhroid.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoUtil {

	/** Asks camera or gallery; the camera writes to out (result cameraReq), the gallery answers pickReq */
	public static void getPhoto(final Activity activity, final int cameraReq, final int pickReq, final File out) {
		new AlertDialog.Builder(activity).setItems(new String[] { "拍照", "从相册选择" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
							activity.startActivityForResult(intent, cameraReq);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							activity.startActivityForResult(intent, pickReq);
						}
					}
				}).show();
	}

	/** Crops the picked picture into path (result zoomReq) */
	public static void onPhotoFromPick(Activity activity, int zoomReq, String path, Intent data,
			int outputX, int outputY, int aspect) {
		if (data != null && data.getData() != null) {
			crop(activity, zoomReq, data.getData(), path, outputX, outputY, aspect);
		}
	}

	/** Crops the camera picture at path in place (result zoomReq) */
	public static void onPhotoFromCamera(Activity activity, int zoomReq, String path,
			int outputX, int outputY, int aspect) {
		crop(activity, zoomReq, Uri.fromFile(new File(path)), path, outputX, outputY, aspect);
	}

	private static void crop(Activity activity, int zoomReq, Uri source, String path,
			int outputX, int outputY, int aspect) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspect);
		intent.putExtra("aspectY", aspect);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, zoomReq);
	}

	/** Shrinks the picture at path to at most w x h and writes it back as a JPEG of that quality */
	public static File onPhotoZoom(String path, int w, int h, int quality) {
		File file = new File(path);
		Bitmap bitmap = getLocalImage(file, w, h);
		if (bitmap == null) {
			return file;
		}
		float scale = Math.min(1f, Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight()));
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return file;
	}

	/** Decodes the file, sampled down to about w x h (not below) */
	public static Bitmap getLocalImage(File file, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}
}
