// Stand-in for the net.duohuo.dhroid framework (not served by any registry): one reusable HTTP request (url, params, method, cache policy) run off the UI thread, ending on the main thread
package net.duohuo.dhroid.net;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.net.cache.CachePolicy;
import net.duohuo.dhroid.thread.ThreadWorker;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class DhNet {

	private static final int OK = 0, CODE = 1, ERROR = 2;

	// requests started and not ended yet
	private static final AtomicInteger running = new AtomicInteger();

	private String url;
	private String method = "GET";
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private CachePolicy cachePolicy = CachePolicy.POLICY_NOCACHE;
	private String dialogerMsg = "加载中...";
	// the latest request, the one cancel() stops
	private Call call;

	public DhNet() {
	}

	public DhNet(String url) {
		this.url = url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** "GET" (default) or "POST" */
	public void setMethod(String method) {
		this.method = method;
	}

	/** Sent as value.toString(); a key added again takes the new value; null removes the key */
	public void addParam(String key, Object value) {
		if (value == null) {
			params.remove(key);
		} else {
			params.put(key, value.toString());
		}
	}

	/** Removes all params */
	public void clean() {
		params.clear();
	}

	/** Text of the progress dialog of execuseInDialog / doPostInDialog */
	public void setDialogerMsg(String msg) {
		dialogerMsg = msg;
	}

	public void useCache(CachePolicy policy) {
		cachePolicy = policy;
	}

	public void execuse(NetTask task) {
		start(task, request(method), false, null);
	}

	public void execuseInDialog(NetTask task) {
		start(task, request(method), true, null);
	}

	public void doPostInDialog(NetTask task) {
		start(task, request("POST"), true, null);
	}

	/** Multipart POST of the file (and the params); the reply's bundle holds uploading, length, total */
	public void upload(String field, File file, NetTask task) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.addBinaryBody(field, file, ContentType.DEFAULT_BINARY, file.getName());
		for (Map.Entry<String, String> e : params.entrySet()) {
			builder.addTextBody(e.getKey(), e.getValue(), ContentType.create("text/plain", Consts.UTF_8));
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(builder.build());
		start(task, post, false, file);
	}

	/** Stops the latest request: its task gets onCancelled() and nothing else */
	public void cancel(boolean mayInterruptIfRunning) {
		final Call c = call;
		if (c == null) {
			return;
		}
		c.cancelled = true;
		if (mayInterruptIfRunning) {
			c.request.abort();
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				if (c.end()) {
					c.task.onCancelled();
				}
			}
		});
	}

	/** How many requests (of all DhNets) have started and not ended yet */
	public static int getRunningCount() {
		return running.get();
	}

	private HttpUriRequest request(String method) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		if ("POST".equalsIgnoreCase(method)) {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(pairs, Consts.UTF_8));
			return post;
		}
		if (pairs.isEmpty()) {
			return new HttpGet(url);
		}
		return new HttpGet(url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(pairs, Consts.UTF_8));
	}

	private void start(NetTask task, HttpUriRequest request, boolean inDialog, File upload) {
		Dialog progress = null;
		if (inDialog && task.context != null) {
			progress = IocContainer.getShare().get(IDialog.class).showProgressDialog(task.context, dialogerMsg);
		}
		String cacheKey = request.getMethod() + " " + url + " " + new TreeMap<String, String>(params);
		call = new Call(task, request, cachePolicy, cacheKey, progress, upload);
		running.incrementAndGet();
		ThreadWorker.executeRunalle(call);
	}

	private static void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	// The cache file of a request, in the app's cache dir; null without a context
	private static File cacheFile(String key) {
		Context context = IocContainer.getShare().getApplicationContext();
		if (context == null) {
			return null;
		}
		File dir = new File(context.getCacheDir(), "dhnet");
		dir.mkdirs();
		return new File(dir, UUID.nameUUIDFromBytes(key.getBytes(Consts.UTF_8)).toString());
	}

	private static String readCache(String key) {
		File f = cacheFile(key);
		if (f == null || !f.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(f);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static void writeCache(String key, String body) {
		File f = cacheFile(key);
		if (f == null) {
			return;
		}
		try {
			OutputStream out = new FileOutputStream(f);
			try {
				out.write(body.getBytes(Consts.UTF_8));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// the cache is only a help
		}
	}

	// One request, run on a worker thread
	private static class Call implements Runnable {
		final NetTask task;
		final HttpUriRequest request;
		final CachePolicy policy;
		final String cacheKey;
		final Dialog progress;
		final File upload;
		volatile boolean cancelled;
		// main thread only
		private boolean ended;

		Call(NetTask task, HttpUriRequest request, CachePolicy policy, String cacheKey, Dialog progress, File upload) {
			this.task = task;
			this.request = request;
			this.policy = policy;
			this.cacheKey = cacheKey;
			this.progress = progress;
			this.upload = upload;
		}

		// Marks the request ended (once) and closes its progress dialog
		boolean end() {
			if (ended) {
				return false;
			}
			ended = true;
			running.decrementAndGet();
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			return true;
		}

		@Override
		public void run() {
			String cached = policy == CachePolicy.POLICY_NOCACHE ? null : readCache(cacheKey);
			if (policy == CachePolicy.POLICY_BEFORE_AND_AFTER_NET && cached != null) {
				final Response fromCache = new Response(cached);
				task.doInBackground(fromCache);
				onMain(new Runnable() {
					@Override
					public void run() {
						if (!ended && !cancelled) {
							task.doInUI(fromCache, 1);
						}
					}
				});
			}
			Response r;
			int kind;
			Integer transfer = 0;
			try {
				CloseableHttpResponse reply = HttpManager.getHttpClient().execute(request);
				try {
					int status = reply.getStatusLine().getStatusCode();
					HttpEntity entity = reply.getEntity();
					r = new Response(entity == null ? "" : EntityUtils.toString(entity, Consts.UTF_8));
					if (status >= 200 && status < 300) {
						kind = OK;
						if (policy != CachePolicy.POLICY_NOCACHE) {
							writeCache(cacheKey, r.result);
						}
					} else {
						kind = CODE;
						r.code = String.valueOf(status);
						if (r.msg == null) {
							r.msg = reply.getStatusLine().getReasonPhrase();
						}
					}
				} finally {
					reply.close();
				}
			} catch (IOException e) {
				if (cancelled) {
					return;
				}
				if (policy == CachePolicy.POLICY_ON_NET_ERROR && cached != null) {
					r = new Response(cached);
					kind = OK;
					transfer = 1;
				} else {
					r = new Response();
					r.code = "netError";
					r.msg = "网络连接失败，请检查网络设置";
					kind = ERROR;
				}
			}
			if (upload != null) {
				r.addBundle("uploading", Boolean.FALSE);
				r.addBundle("length", Long.valueOf(upload.length()));
				r.addBundle("total", Long.valueOf(upload.length()));
			}
			if (kind == OK) {
				task.doInBackground(r);
			}
			final Response response = r;
			final int endKind = kind;
			final Integer endTransfer = transfer;
			onMain(new Runnable() {
				@Override
				public void run() {
					if (cancelled || !end()) {
						return;
					}
					if (endKind == OK) {
						task.closeDialog();
						task.doInUI(response, endTransfer);
					} else if (endKind == CODE) {
						task.OnCode(response);
					} else {
						task.onErray(response);
					}
				}
			});
		}
	}
}
