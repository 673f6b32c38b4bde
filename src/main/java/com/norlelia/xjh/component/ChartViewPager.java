package com.norlelia.xjh.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager whose swiping to the next or the previous page can be switched off (canNext, canPrev).
 * setCurrentItem from code still moves either way.
 */
public class ChartViewPager extends ViewPager {
	public boolean canNext = true;
	public boolean canPrev = true;
	private float downX;

	public ChartViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// True for a move towards a page that may not be swiped to: the finger going left asks for the next page.
	private boolean blocked(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			// Every later move is measured from the touch-down, not from the previous move.
			downX = ev.getX();
			return false;
		}
		float dx = ev.getX() - downX;
		// Down is never blocked, and neither is a move with dx of 0; the direction counts from the
		// down, so a drag turned back stops being blocked.
		return (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) && (dx < 0 && !canNext || dx > 0 && !canPrev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A blocked up still goes through: here it only ends the gesture.
		if (blocked(ev) && (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
			// A blocked move is not intercepted, so it stays with the child view.
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!blocked(ev)) {
			return super.onTouchEvent(ev);
		}
		// A blocked move is taken but not passed on; a drag that ends that way settles back on the current page.
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			// The pager gets a cancel instead of the up, so the drag does not end in a page
			// change.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			// Events from obtain() must be recycled by their owner.
			cancel.recycle();
		}
		return true;
	}
}
