package com.norlelia.xjh.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dial gauge: a rim arc of getAngle() degrees from the start angle, a coloured bar over the part
 * reached so far and a needle at its end. The bar is advanced one degree at a time by
 * incrementProgress, which may be called from a background thread.
 */
public class DashBoardView extends View {
	private static final int START_ANGLE = 150;
	private static final int ANGLE = 240;
	// of the rim and of the bar
	private static final int WIDTH = 20;
	/**
	 * Volatile because incrementProgress may write it off the UI thread while onDraw reads it on
	 * the UI thread.
	 */
	private volatile int progress = 0;
	private Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public DashBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(WIDTH);
		rimPaint.setColor(Color.LTGRAY);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(WIDTH);
		barPaint.setColor(Color.GREEN);
		needlePaint.setStrokeWidth(4);
		needlePaint.setColor(Color.DKGRAY);
	}

	/** The dial's full sweep in degrees; a percentage p reaches p * getAngle() / 100. */
	public int getAngle() {
		return ANGLE;
	}

	/** Degrees reached so far. */
	public int getProgress() {
		return progress;
	}

	/** One degree further, up to the full sweep. */
	public void incrementProgress() {
		if (progress < ANGLE) {
			progress++;
		}
		// postInvalidate works from any thread; it is called even at the full sweep.
		postInvalidate();
	}

	public void resetCount() {
		progress = 0;
		postInvalidate();
	}

	public void setBarColor(int color) {
		barPaint.setColor(color);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = WIDTH / 2f;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// Half the stroke is taken off so the stroke stays inside the view: a 200 px square gives
		// r = 90.
		float r = size / 2f - half;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawArc(oval, START_ANGLE, ANGLE, false, rimPaint);
		// Read once, so bar and needle agree even if another thread moves it meanwhile.
		int reached = progress;
		canvas.drawArc(oval, START_ANGLE, reached, false, barPaint);
		// Canvas angles run clockwise from three o'clock: 150 is lower left, and the full
		// 240-degree sweep ends at 30, lower right.
		double rad = Math.toRadians(START_ANGLE + reached);
		// The needle stops a full stroke width short of the arc's centre line: r = 90 gives 70.
		float len = r - half * 2;
		canvas.drawLine(cx, cy, cx + (float) (len * Math.cos(rad)), cy + (float) (len * Math.sin(rad)), needlePaint);
		canvas.drawCircle(cx, cy, half, needlePaint);
	}
}
