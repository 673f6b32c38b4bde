// Stand-in for the net.duohuo.dhroid framework (not served by any registry): the page-load callback of an adapter whose rows come page by page from the server
package net.duohuo.dhroid.adapter;

import net.duohuo.dhroid.net.Response;

public interface INetAdapter {

	/** Called after each page load with the server's response. */
	interface LoadSuccessCallBack {
		void callBack(Response response);
	}
}
