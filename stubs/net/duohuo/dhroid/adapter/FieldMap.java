// Stand-in for the net.duohuo.dhroid framework (not served by any registry): binds one row field to one view of the item layout
package net.duohuo.dhroid.adapter;

import android.view.View;

public abstract class FieldMap {

	private String key;
	private int refId;

	public FieldMap(String key, int refId) {
		this.key = key;
		this.refId = refId;
	}

	public String getKey() {
		return key;
	}

	public int getRefId() {
		return refId;
	}

	/**
	 * Turns the row's value o (null when the row has no such field) into what is bound to the view;
	 * a null result binds nothing. jo is the whole row.
	 */
	public Object fix(View itemV, Integer position, Object o, Object jo) {
		return o;
	}
}
