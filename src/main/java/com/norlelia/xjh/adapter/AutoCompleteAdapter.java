/*
 * Suggests stored Client accounts by login name. Each row added goes through the shared RowFilter,
 * which keeps every row and hands back only those the current text lets through. A later filtering
 * rebuilds the shown rows from that kept list, and a picked suggestion is turned into its login
 * name.
 */
package com.norlelia.xjh.adapter;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import com.norlelia.xjh.db.Client;

import java.util.List;

import net.duohuo.dhroid.adapter.BeanAdapter;

/** Stored accounts for the user name field, filtered by the typed login name. */
public abstract class AutoCompleteAdapter extends BeanAdapter<Client> implements Filterable {

	private RowFilter<Client> filter = new RowFilter<Client>(this) {
		@Override
		protected boolean match(Client client, String text) {
			return contains(client.getLoginName(), text);
		}

		@Override
		public CharSequence convertResultToString(Object resultValue) {
			return ((Client) resultValue).getLoginName();
		}
	};

	public AutoCompleteAdapter(Context context, int itemLayout) {
		super(context, itemLayout);
	}

	@Override
	public void addAll(List<Client> rows) {
		super.addAll(filter.keep(rows));
	}

	@Override
	public void remove(int position) {
		// The row is fetched before super.remove, while the position still points at it, so it
		// leaves the filter's kept list too; otherwise the next filtering would bring it back.
		filter.drop(getTItem(position));
		super.remove(position);
	}

	@Override
	public Filter getFilter() {
		return filter;
	}
}
