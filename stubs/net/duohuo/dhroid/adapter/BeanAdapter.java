// Stand-in for the net.duohuo.dhroid framework (not served by any registry): a list adapter over rows with an item layout
package net.duohuo.dhroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BeanAdapter<T> extends BaseAdapter {

	/** Click on a child view of a row: itemV is the row, v the child, po the position, jo the row. */
	public interface InViewClickListener {
		void OnClickListener(View itemV, View v, Integer po, Object jo);
	}

	protected Context mContext;
	private LayoutInflater mInflater;
	private int mResource;
	private List<T> mValues = new ArrayList<T>();
	private Map<Integer, InViewClickListener> inViewClicks = new HashMap<Integer, InViewClickListener>();

	public BeanAdapter(Context context, int itemLayout) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mResource = itemLayout;
	}

	/** Fills the row view itemV with item. */
	public abstract void bindView(View itemV, int position, T item);

	@Override
	public int getCount() {
		return mValues.size();
	}

	@Override
	public Object getItem(int position) {
		return mValues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public T getTItem(int position) {
		return mValues.get(position);
	}

	/** The shown rows (the list itself). */
	public List<T> getValues() {
		return mValues;
	}

	public void addAll(List<T> rows) {
		mValues.addAll(rows);
		notifyDataSetChanged();
	}

	public void remove(int position) {
		mValues.remove(position);
		notifyDataSetChanged();
	}

	public void clear() {
		mValues.clear();
		notifyDataSetChanged();
	}

	public void setOnInViewClickListener(int viewId, InViewClickListener listener) {
		inViewClicks.put(viewId, listener);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View itemV = convertView != null ? convertView : mInflater.inflate(mResource, parent, false);
		final T item = getTItem(position);
		bindView(itemV, position, item);
		// The click listeners are set again on every bind, so a recycled row reports its new position.
		for (Map.Entry<Integer, InViewClickListener> entry : inViewClicks.entrySet()) {
			View v = itemV.findViewById(entry.getKey());
			if (v == null) {
				continue;
			}
			final InViewClickListener listener = entry.getValue();
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.OnClickListener(itemV, v, position, item);
				}
			});
		}
		return itemV;
	}
}
