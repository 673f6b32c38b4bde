// Stand-in for the net.duohuo.dhroid framework (not served by any registry): an adapter whose rows are loaded page by page from the server
package net.duohuo.dhroid.adapter;

import net.duohuo.dhroid.net.Response;

public interface INetAdapter {

	/** Called after each page load with the server's response. */
	interface LoadSuccessCallBack {
		void callBack(Response response);
	}

	void refreshDialog();

	void showNextInDialog();

	boolean hasMore();

	void setOnLoadSuccess(LoadSuccessCallBack callBack);
}
