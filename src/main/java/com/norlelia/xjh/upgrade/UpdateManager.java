/*
 * Checks the backend's /m/appVersion for a newer versionCode, asks the user, downloads the apk
 * into the app's external files or cache folder and opens the package installer. Control goes from
 * checkAppUpdate to showNoticeDialog, then showDownloadDialog, then installApk. Each branch that
 * stops the flow (up to date, failed, declined, no storage, cancelled or done) calls end, which
 * lets a splash MainActivity move on to login. The check's reply reaches the UI through NetTask,
 * while the download runs on a plain thread and posts its progress and outcome to the main looper
 * through a Handler.
 */
package com.norlelia.xjh.upgrade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norlelia.xjh.R;
import com.norlelia.xjh.common.RCApplication;
import com.norlelia.xjh.view.MainActivity;

/**
 * App update: asks the backend for the latest version, offers it, downloads the apk and hands
 * it to the package installer.
 */
public class UpdateManager {

	private static UpdateManager updateManager;

	/**
	 * Lazily creates one shared instance on the first call; it holds no state of its own, since
	 * every call passes its context.
	 */
	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * @param userAsked true when the user started the check: it shows progress and tells the
	 *            result even when there is nothing new or the check failed
	 */
	public void checkAppUpdate(final Context context, final boolean userAsked) {
		// Only a user-started check shows a spinner that can't be cancelled; for an automatic
		// check this stays null and dismiss skips it.
		final ProgressDialog checking = userAsked ? ProgressDialog.show(context, null,
				context.getString(R.string.search_update), true, false) : null;
		DhNet dhNet = new DhNet();
		dhNet.setUrl(RCApplication.mServerUrl + "/m/appVersion");
		dhNet.execuse(new NetTask(context) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				dismiss(checking);
				JSONObject data = response.jSONFromData();
				// A reply without success or without a data object counts as failed, so the user
				// still gets a toast when they asked, and end still runs.
				if (!response.isSuccess() || data == null) {
					checkFailed(context, userAsked);
				} else if (data.optInt("versionCode") > getVersionCode(context)) {
					showNoticeDialog(context, data.optString("url"));
				} else {
					if (userAsked) {
						Toast.makeText(context, R.string.soft_update_no, Toast.LENGTH_SHORT).show();
					}
					// Even an up-to-date result must end the check, or the splash would not go on.
					end(context);
				}
			}

			@Override
			public void onErray(Response response) {
				super.onErray(response);
				// Each failure callback dismisses the spinner before reporting, so it does not
				// stay up over the toast.
				dismiss(checking);
				checkFailed(context, userAsked);
			}

			@Override
			public void OnCode(Response response) {
				super.OnCode(response);
				dismiss(checking);
				checkFailed(context, userAsked);
			}
		});
	}

	private void checkFailed(Context context, boolean userAsked) {
		if (userAsked) {
			Toast.makeText(context, R.string.get_update_fail, Toast.LENGTH_SHORT).show();
		}
		end(context);
	}

	private int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			// If the app's own package can't be found, the installed code reads as 0, so any
			// positive server code looks newer.
			return 0;
		}
	}

	private void showNoticeDialog(final Context context, final String url) {
		// The dialog can't be cancelled, so the user must pick update or later, and both choices
		// lead on.
		new AlertDialog.Builder(context).setTitle(R.string.soft_update_title)
				.setMessage(R.string.soft_update_info).setCancelable(false)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog(context, url);
					}
				}).setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						end(context);
					}
				}).create().show();
	}

	private void showDownloadDialog(final Context context, final String url) {
		// The apk needs external storage, with the cache folder as fallback; without either, the
		// update is dropped with a toast.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getExternalCacheDir();
		}
		if (dir == null) {
			Toast.makeText(context, R.string.not_find_sd_card, Toast.LENGTH_SHORT).show();
			end(context);
			return;
		}
		// The file name is the last path segment of the server-relative url, e.g. "/apk/app.apk"
		// gives app.apk; the same url is later appended to mServerUrl to fetch it.
		final File apk = new File(dir, url.substring(url.lastIndexOf('/') + 1));
		View v = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null);
		final ProgressBar progress = (ProgressBar) v.findViewById(R.id.update_progress);
		final TextView progressText = (TextView) v.findViewById(R.id.update_progress_text);
		// set by the cancel button, read by the download thread
		final AtomicBoolean cancelled = new AtomicBoolean();
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.soft_updating)
				.setView(v).setCancelable(false)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag only stops the loop at its next read; end runs at once, so the
						// splash is not held by the unfinished download.
						cancelled.set(true);
						end(context);
					}
				}).create();
		dialog.show();
		// the download runs on its own thread and reports on the main thread
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(RCApplication.mServerUrl + url).openConnection();
					// getContentLength is -1 when the server sends no length, and the percent
					// below then stays 0.
					final long total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					long done = 0;
					int n, shown = -1;
					while (!cancelled.get() && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						done += n;
						// Integer percent of bytes done, e.g. 20480 of 2000000 bytes gives 1; the
						// long product keeps large files from overflowing int.
						final int percent = total > 0 ? (int) (done * 100 / total) : 0;
						// Posting only when the percent changes keeps the main queue to about one
						// update per percent instead of one per 8 KB buffer.
						if (percent == shown) {
							continue;
						}
						shown = percent;
						handler.post(new Runnable() {
							@Override
							public void run() {
								progress.setProgress(percent);
								progressText.setText(percent + "%");
							}
						});
					}
					out.close();
					in.close();
					conn.disconnect();
					// A download stopped by the flag leaves the loop normally, so success also
					// needs the flag to be still clear.
					ok = !cancelled.get();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!ok) {
					// A partial or cancelled file is removed, so a later attempt starts from
					// nothing.
					apk.delete();
				}
				final boolean downloaded = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// a cancelled download has already ended the check
						if (cancelled.get()) {
							return;
						}
						// Closes the progress dialog before handing off; end then lets the splash
						// go on whether the install started or the download failed.
						dialog.dismiss();
						if (downloaded) {
							installApk(context, apk);
						} else {
							Toast.makeText(context, R.string.get_update_fail, Toast.LENGTH_SHORT).show();
						}
						end(context);
					}
				});
			}
		}).start();
	}

	private void installApk(Context context, File apk) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// The context may not be an activity, and starting an activity from such a context needs a
		// new task.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}

	private void dismiss(ProgressDialog dialog) {
		// The dialog is null for checks the user didn't start; isShowing guards against dismissing
		// twice.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	// the splash goes on once its check has ended
	private void end(Context context) {
		if (context instanceof MainActivity) {
			((MainActivity) context).toLogin();
		}
	}
}
