package com.norlelia.xjh.adapter;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.List;

import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.net.JSONUtil;

import org.json.JSONObject;

/**
 * Station list from the server (searched there through the params) that can also be filtered on the
 * loaded rows by name or location.
 */
public class FilterAdapter extends NetJSONAdapter implements Filterable {

	private RowFilter<JSONObject> filter = new RowFilter<JSONObject>(this) {
		@Override
		protected boolean match(JSONObject row, String text) {
			// Either field may match; a row with neither field never matches.
			return contains(JSONUtil.getString(row, "name"), text) || contains(JSONUtil.getString(row, "location"), text);
		}
	};

	public FilterAdapter(String url, Context context, int itemLayout) {
		super(url, context, itemLayout);
	}

	/** "GET" or "POST". */
	public void setMethod(String method) {
		dhnet.setMethod(method);
	}

	/** Drops the added request params (the server search). */
	public void cleanParams() {
		// The next request goes out without the search; the loaded rows stay as they are.
		params.clear();
	}

	@Override
	public void addAll(List<JSONObject> rows) {
		super.addAll(filter.keep(rows));
	}

	@Override
	public void clear() {
		// Kept rows go as well, so a filter pass after clearing cannot show the old server rows
		// again.
		filter.clear();
		super.clear();
	}

	@Override
	public Filter getFilter() {
		return filter;
	}
}
