/*
 * Shows three full-screen guide images in a ViewPager, with one indicator dot per image and a
 * start button that appears only on the last page. Page changes and the initial state both go
 * through setCurrent, which needs the dots and start looked up first.
 */
package com.norlelia.xjh.view;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.activity.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norlelia.xjh.R;
import com.norlelia.xjh.adapter.ViewPagerAdapter;

/**
 * Guide pages, shown on the first start and from Mine's introduction entry.
 */
public class RCViewPagerActivity extends BaseActivity {

	private static final int[] PICS = { R.drawable.guid1, R.drawable.guid2, R.drawable.guid3 };

	/**
	 * Holds one dot per picture; they are the first PICS.length children of the ll layout, which
	 * must hold that many ImageViews.
	 */
	private ImageView[] dots = new ImageView[PICS.length];

	private View start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		List<View> views = new ArrayList<View>();
		for (int pic : PICS) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// FIT_XY stretches each picture to fill the page whatever its aspect ratio.
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(pic);
			views.add(iv);
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new ViewPagerAdapter(views));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrent(position);
			}
		});
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		for (int i = 0; i < dots.length; i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
		}
		start = findViewById(R.id.start);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// from the splash the guide leads to login; from Mine it just returns there
				if (!"true".equals(getIntent().getStringExtra("isFromMine"))) {
					// The extra is compared as the string "true", so a missing extra, or one put
					// as a boolean, counts as coming from the splash.
					startActivity(new Intent(RCViewPagerActivity.this, LoginActivity.class));
				}
				finish();
			}
		});
		// The listener fires only on page changes, so the first page's state is set here by hand,
		// after start has been found.
		setCurrent(0);
	}

	// the disabled dot marks the current page; start shows only on the last page
	private void setCurrent(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setEnabled(i != position);
		}
		// With three pictures, start is visible only at position 2.
		start.setVisibility(position == PICS.length - 1 ? View.VISIBLE : View.GONE);
	}
}
