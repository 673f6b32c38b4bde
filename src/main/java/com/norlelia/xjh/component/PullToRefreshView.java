package com.norlelia.xjh.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlelia.xjh.R;

/**
 * Holds a list (an AdapterView) between a hidden header and footer. Pulling the list down at its
 * top shows the header, pulling it up at its bottom the footer; let go past their height they start
 * a refresh, which the listener ends with onHeaderRefreshComplete / onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL = 0;
	private static final int RELEASE = 1;
	private static final int REFRESHING = 2;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private View header;
	private View footer;
	private int headerHeight;
	private int footerHeight;
	private ImageView headerImage, footerImage;
	private ProgressBar headerProgress, footerProgress;
	private TextView headerText, footerText;
	private AdapterView<?> adapterView;
	private int headerState = PULL;
	private int footerState = PULL;
	private float lastY;
	// 1 while the header is pulled, -1 while the footer is, 0 otherwise
	private int pulling;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			// The last AdapterView child wins; with none, pullFor never starts a pull.
			if (getChildAt(i) instanceof AdapterView) {
				adapterView = (AdapterView<?>) getChildAt(i);
			}
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		header = inflater.inflate(R.layout.refresh_header, this, false);
		headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		// Measured before any layout, because the height is needed now for the negative margin.
		headerHeight = measuredHeight(header);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// The header sits above the top; this margin is what the pulls move.
		params.topMargin = -headerHeight;
		// Index 0 puts the header above the list.
		addView(header, 0, params);
		footer = inflater.inflate(R.layout.refresh_footer, this, false);
		footerImage = (ImageView) footer.findViewById(R.id.pull_to_load_image);
		footerProgress = (ProgressBar) footer.findViewById(R.id.pull_to_load_progress);
		footerText = (TextView) footer.findViewById(R.id.pull_to_load_text);
		footerHeight = measuredHeight(footer);
		// The footer goes below the list; it comes into view when the header margin goes further
		// below -headerHeight and pushes everything up.
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
		// Sets the labels and icons before the first pull.
		showState(true, PULL);
		showState(false, PULL);
	}

	// The layout's own height when it names one, else the height of its content.
	private static int measuredHeight(View v) {
		int height = v.getLayoutParams().height;
		v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return v.getMeasuredHeight();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	private boolean atTop() {
		View first = adapterView.getChildAt(0);
		// An empty list counts as at the top, so it can always be pulled down.
		return first == null || adapterView.getFirstVisiblePosition() == 0 && first.getTop() >= adapterView.getPaddingTop();
	}

	private boolean atBottom() {
		View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
		// Likewise an empty list counts as at the bottom.
		return last == null || adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
				&& last.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom();
	}

	// Which end a move of dy may pull: 1 the header, -1 the footer, 0 none.
	private int pullFor(float dy) {
		// No new pull starts while either end is refreshing.
		if (adapterView == null || headerState == REFRESHING || footerState == REFRESHING) {
			return 0;
		}
		if (dy > 0 && atTop()) {
			return 1;
		}
		return dy < 0 && atBottom() ? -1 : 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = e.getRawY();
			pulling = 0;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = e.getRawY() - lastY;
			// Only past the touch slop, so taps and small jitters stay with the list.
			if (Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				pulling = pullFor(dy);
			}
		}
		// Once pulling, the rest of the gesture comes to onTouchEvent instead of the list.
		return pulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = e.getRawY();
			// Taken so the later moves of the gesture also come here.
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = e.getRawY() - lastY;
			// From here on dy is per event, not since the down.
			lastY = e.getRawY();
			if (pulling == 0) {
				pulling = pullFor(dy);
			}
			// Half the finger's way, so the pull feels stiff.
			int top = getTopMargin() + (int) (dy / 2);
			if (pulling == 1) {
				// The header cannot go above hidden: with a 60 px header the margin runs from -60,
				// and release is reached at 0, after a 120 px finger move.
				top = Math.max(top, -headerHeight);
				showState(true, top >= 0 ? RELEASE : PULL);
			} else if (pulling == -1) {
				// The margin cannot go below its resting value; with a 60 px header and a 50 px
				// footer, release is reached at -110.
				top = Math.min(top, -headerHeight);
				showState(false, top <= -headerHeight - footerHeight ? RELEASE : PULL);
			} else {
				// Not a pull: the event is left unhandled.
				return false;
			}
			setTopMargin(top);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling == 1 && headerState == RELEASE) {
				headerRefreshing();
			} else if (pulling == -1 && footerState == RELEASE) {
				footerRefreshing();
			} else if (pulling != 0) {
				showState(pulling == 1, PULL);
				setTopMargin(-headerHeight);
			}
			// The next gesture starts without a pull.
			pulling = 0;
			return true;
		}
		// Any other action is left unhandled.
		return false;
	}

	// A pull let go far enough: the header shows it refreshes and the listener is told.
	private void headerRefreshing() {
		showState(true, REFRESHING);
		// Margin 0 keeps the header fully shown while it refreshes.
		setTopMargin(0);
		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		}
	}

	// A pull up let go far enough: the footer shows it loads and the listener is told.
	private void footerRefreshing() {
		showState(false, REFRESHING);
		// Keeps the footer fully shown while it loads.
		setTopMargin(-headerHeight - footerHeight);
		if (footerListener != null) {
			footerListener.onFooterRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		showState(true, PULL);
		setTopMargin(-headerHeight);
	}

	public void onFooterRefreshComplete() {
		showState(false, PULL);
		// -headerHeight is the resting margin, with header and footer both hidden.
		setTopMargin(-headerHeight);
	}

	private void showState(boolean isHeader, int state) {
		// Indexed by state, so PULL, RELEASE and REFRESHING must stay 0, 1 and 2.
		int[] labels = isHeader ? new int[] { R.string.pull_to_refresh_pull_label, R.string.pull_to_refresh_release_label,
				R.string.pull_to_refresh_refreshing_label } : new int[] { R.string.pull_to_refresh_footer_pull_label,
				R.string.pull_to_refresh_footer_release_label, R.string.pull_to_refresh_footer_refreshing_label };
		ImageView image = isHeader ? headerImage : footerImage;
		if (isHeader) {
			headerState = state;
		} else {
			footerState = state;
		}
		(isHeader ? headerText : footerText).setText(labels[state]);
		(isHeader ? headerProgress : footerProgress).setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		image.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		// The arrow turns round once letting go would refresh.
		image.setRotation(state == RELEASE ? 180 : 0);
	}

	private int getTopMargin() {
		return ((LayoutParams) header.getLayoutParams()).topMargin;
	}

	private void setTopMargin(int top) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.topMargin = top;
		// Setting the params again is what asks for a new layout.
		header.setLayoutParams(params);
	}
}
