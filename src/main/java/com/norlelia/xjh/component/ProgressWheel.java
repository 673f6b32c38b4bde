/*
 * Draws a grey ring, a bar arc starting at the top and a centred text. startAnimation drives a
 * main-looper handler that grows the arc by STEP degrees every DELAY ms until it reaches the
 * target taken from percentValue, and resetCount cancels that loop. setPercentValue on its own
 * neither redraws nor animates.
 */
package com.norlelia.xjh.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with an arc for a percentage and a text in the middle. startAnimation() sweeps the arc from
 * where it is up to 360 * percent / 100 degrees (a full ring at most).
 */
public class ProgressWheel extends View {
	private static final int STEP = 4;
	private static final int DELAY = 10;
	private static final int BAR_WIDTH = 8;
	private int progress = 0;
	private int percentValue = 0;
	private String text = "";
	private Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	private Handler spinHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The target is recomputed on each tick, so a changed percentage takes effect
			// mid-sweep. For example, 50 gives 180 degrees, reached in 45 ticks of 4, and 150 is
			// capped at 360; an arc already at or past the target is left as it is.
			int target = Math.min(360, 360 * percentValue / 100);
			if (progress < target) {
				// Capped at the target so the last step cannot overshoot; for example, 178 goes to
				// 180, not 182.
				progress = Math.min(target, progress + STEP);
				invalidate();
				// The loop reschedules itself only while the arc is still short of the target.
				sendEmptyMessageDelayed(0, DELAY);
			}
		}
	};

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(BAR_WIDTH);
		rimPaint.setColor(Color.LTGRAY);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(BAR_WIDTH);
		barPaint.setColor(Color.GREEN);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(20);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setBarColor(int color) {
		barPaint.setColor(color);
		invalidate();
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	public String getText() {
		return text;
	}

	public void setPercentValue(int percent) {
		percentValue = percent;
	}

	/** Degrees of the arc drawn now. */
	public int getProgress() {
		return progress;
	}

	/** Empties the arc and stops a running sweep. */
	public void resetCount() {
		spinHandler.removeMessages(0);
		progress = 0;
		invalidate();
	}

	public void startAnimation() {
		// Pending ticks are removed first, so two loops never run at once and double the speed.
		spinHandler.removeMessages(0);
		spinHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float cx = getPaddingLeft() + w / 2;
		float cy = getPaddingTop() + h / 2;
		// Half the bar width is taken off the radius because the stroke is centred on the circle,
		// which keeps it inside the padded area.
		float r = (Math.min(w, h) - BAR_WIDTH) / 2;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawArc(oval, 0, 360, false, rimPaint);
		// -90 degrees is the top of the ring, and the arc sweeps clockwise from there.
		canvas.drawArc(oval, -90, progress, false, barPaint);
		// Shifting the baseline by half of ascent plus descent centres the glyphs vertically on
		// cy.
		canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
	}
}
