// Stand-in for the net.duohuo.dhroid framework (not served by any registry): what a DhNet request does with its reply; every request ends in exactly one of doInUI, OnCode, onErray, onCancelled
package net.duohuo.dhroid.net;

import android.app.Dialog;
import android.content.Context;

public abstract class NetTask {

	/** a dialog the caller showed; closed when the request ends */
	public Dialog dialog;

	// package-private, so it shadows no name in the app's anonymous subclasses
	Context context;

	public NetTask(Context context) {
		this.context = context;
	}

	/** Runs on the worker thread before doInUI */
	public void doInBackground(Response response) {
	}

	/** A 2xx reply (transfer 0: from the network, 1: from the cache) */
	public abstract void doInUI(Response response, Integer transfer);

	/** A reply with another status: code is the status, msg the server's message or the reason */
	public void OnCode(Response response) {
		closeDialog();
	}

	/** No reply came: code is "netError" */
	public void onErray(Response response) {
		closeDialog();
	}

	public void onCancelled() {
		closeDialog();
	}

	void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
