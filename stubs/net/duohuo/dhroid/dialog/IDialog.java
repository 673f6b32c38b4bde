// Stand-in for the net.duohuo.dhroid framework (not served by any registry): toasts and progress dialogs
package net.duohuo.dhroid.dialog;

import android.app.Dialog;
import android.content.Context;

public interface IDialog {

	void showToastShort(Context context, String msg);

	void showToastLong(Context context, String msg);

	/** Shows a progress dialog with the message and returns it */
	Dialog showProgressDialog(Context context, String msg);
}
