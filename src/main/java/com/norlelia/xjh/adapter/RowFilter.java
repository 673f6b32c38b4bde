package com.norlelia.xjh.adapter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.adapter.BeanAdapter;

/**
 * Filters an adapter's rows by the typed text, on the rows it already has. All rows stay kept here,
 * the adapter shows those that match; an empty text shows them all.
 */
abstract class RowFilter<T> extends Filter {
	private final BeanAdapter<T> adapter;
	private final List<T> kept = new ArrayList<T>();
	private String text = "";

	RowFilter(BeanAdapter<T> adapter) {
		this.adapter = adapter;
	}

	/** text is trimmed, lower case and not empty. */
	protected abstract boolean match(T row, String text);

	/** Keeps the rows and returns the ones the current text lets through. */
	List<T> keep(List<T> rows) {
		// Matching or not, every row is kept, so a later text can still show it.
		kept.addAll(rows);
		List<T> shown = new ArrayList<T>();
		for (T row : rows) {
			// Empty text lets every row through without calling match.
			if (text.length() == 0 || match(row, text)) {
				shown.add(row);
			}
		}
		return shown;
	}

	void drop(T row) {
		kept.remove(row);
	}

	void clear() {
		kept.clear();
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();
		// Only the normalised text crosses threads; null counts as empty and shows all rows.
		results.values = constraint == null ? "" : constraint.toString().trim().toLowerCase();
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// The rows are matched here, on the adapter's thread, so rows added meanwhile are not missed.
		text = (String) results.values;
		// Copied first, because keep() adds the rows back into kept after it is cleared.
		List<T> rows = new ArrayList<T>(kept);
		kept.clear();
		// The adapter's list is rebuilt from the kept rows, in the order they were added.
		adapter.getValues().clear();
		adapter.getValues().addAll(keep(rows));
		adapter.notifyDataSetChanged();
	}

	/** Case-blind; a null value never matches. */
	static boolean contains(String value, String text) {
		return value != null && value.toLowerCase().contains(text);
	}
}
