// Stand-in for the net.duohuo.dhroid framework (not served by any registry): the one HTTP client and cookie store all DhNet requests share
package net.duohuo.dhroid.net;

import org.apache.http.client.CookieStore;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class HttpManager {

	private static final CookieStore cookieStore = new BasicCookieStore();

	private static CloseableHttpClient httpClient;

	public static CookieStore getCookieStore() {
		return cookieStore;
	}

	public static synchronized CloseableHttpClient getHttpClient() {
		if (httpClient == null) {
			RequestConfig config = RequestConfig.custom().setConnectTimeout(10000)
					.setSocketTimeout(30000).build();
			httpClient = HttpClients.custom().setDefaultCookieStore(cookieStore)
					.setDefaultRequestConfig(config).setMaxConnPerRoute(10)
					.setMaxConnTotal(20).build();
		}
		return httpClient;
	}
}
