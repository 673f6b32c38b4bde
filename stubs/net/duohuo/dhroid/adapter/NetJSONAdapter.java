// Stand-in for the net.duohuo.dhroid framework (not served by any registry): a paged list adapter binding server JSON rows to views
package net.duohuo.dhroid.adapter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;
import net.duohuo.dhroid.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows come from url page by page: each request sends the added params plus pageNo and pageSize.
 * Page 1 replaces the rows, later pages are appended; a failed or cancelled load keeps them.
 */
public class NetJSONAdapter extends BeanAdapter<JSONObject> {

	/** Picks the rows out of a page's response. */
	public interface DataBulider {
		JSONArray onDate(Response response);
	}

	public DhNet dhnet;
	protected Map<String, Object> params = new LinkedHashMap<String, Object>();
	private int step = 20;
	private int pageNo = 0;
	private boolean hasMore = true;
	private boolean progressOnFrist = true;
	private List<FieldMap> fields = new ArrayList<FieldMap>();
	private DataBulider dataBulider;
	private INetAdapter.LoadSuccessCallBack onLoadSuccess;
	private Class<?> jumpClazz;
	private String jumpKey;
	private String jumpAs;

	public NetJSONAdapter(String url, Context context, int itemLayout) {
		super(context, itemLayout);
		dhnet = new DhNet(url);
	}

	/** Adding a key again replaces its value. Text is kept as it is now, so later pages ask for the same. */
	public void addparam(String key, Object value) {
		params.put(key, value instanceof CharSequence ? value.toString() : value);
	}

	/** Page size. */
	public void setStep(int step) {
		this.step = step;
	}

	public void showProgressOnFrist(boolean show) {
		progressOnFrist = show;
	}

	public void useCache(CachePolicy policy) {
		dhnet.useCache(policy);
	}

	/** Binds the row's value for key (dotted paths allowed) as it is. */
	public void addField(String key, int viewId) {
		fields.add(new FieldMap(key, viewId) {
		});
	}

	public void addField(FieldMap field) {
		fields.add(field);
	}

	public void setDataBulider(DataBulider dataBulider) {
		this.dataBulider = dataBulider;
	}

	public void setOnLoadSuccess(INetAdapter.LoadSuccessCallBack callBack) {
		onLoadSuccess = callBack;
	}

	public void setJump(Class<?> clazz, String key, String as) {
		jumpClazz = clazz;
		jumpKey = key;
		jumpAs = as;
	}

	public Class<?> getJumpClazz() {
		return jumpClazz;
	}

	public String getJumpKey() {
		return jumpKey;
	}

	public String getJumpAs() {
		return jumpAs;
	}

	/** The last page loaded, 0 before any. */
	public int getPageNo() {
		return pageNo;
	}

	public boolean hasMore() {
		return hasMore;
	}

	public void hasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void refreshDialog() {
		load(1, progressOnFrist);
	}

	public void showNextInDialog() {
		load(pageNo + 1, true);
	}

	private void load(int page, boolean inDialog) {
		// A newer request replaces one still running: that one's task gets onCancelled only.
		dhnet.cancel(true);
		dhnet.clean();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			dhnet.addParam(param.getKey(), param.getValue());
		}
		dhnet.addParam("pageNo", page);
		dhnet.addParam("pageSize", step);
		PageTask task = new PageTask(page);
		if (inDialog) {
			dhnet.execuseInDialog(task);
		} else {
			dhnet.execuse(task);
		}
	}

	@Override
	public void bindView(View itemV, int position, JSONObject jo) {
		for (FieldMap field : fields) {
			Object o = field.fix(itemV, position, JSONUtil.getString(jo, field.getKey()), jo);
			// ViewUtil fills text and image views only; other targets are set up by fix itself.
			if (o != null) {
				ViewUtil.bindView(itemV.findViewById(field.getRefId()), o);
			}
		}
	}

	private void loaded(Response response) {
		notifyDataSetChanged();
		if (onLoadSuccess != null) {
			onLoadSuccess.callBack(response);
		}
	}

	private class PageTask extends NetTask {
		private int page;

		PageTask(int page) {
			super(mContext);
			this.page = page;
		}

		@Override
		public void doInUI(Response response, Integer transfer) {
			if (response.isSuccess()) {
				JSONArray array = dataBulider.onDate(response);
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject row = array.optJSONObject(i);
					if (row != null) {
						rows.add(row);
					}
				}
				if (page == 1) {
					clear();
				}
				addAll(rows);
				pageNo = page;
			}
			loaded(response);
		}

		@Override
		public void onErray(Response response) {
			super.onErray(response);
			loaded(response);
		}

		@Override
		public void OnCode(Response response) {
			super.OnCode(response);
			loaded(response);
		}
	}
}
