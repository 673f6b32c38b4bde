/*
 * Serves a fixed list of prebuilt views as pager pages, using each page's view as its key object,
 * so isViewFromObject compares by identity.
 */
package com.norlelia.xjh.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/** Pages that are ready-made views. */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> views;

	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// The view is attached here when its page comes in and detached again in destroyItem, so
		// the same views can be reused as pages come and go.
		View page = views.get(position);
		((ViewPager) container).addView(page);
		return page;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
