package com.norlelia.xjh.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norlelia.xjh.R;

/**
 * A dial gauge: a rim arc of getAngle() degrees from the start angle, a coloured bar over the part
 * reached so far and a needle at its end. The bar is advanced one degree at a time by
 * incrementProgress, which may be called from a background thread.
 */
public class DashBoardView extends View {
	private int startAngle = 150;
	private int angle = 240;
	private int barWidth = 20;
	private int rimWidth = 20;
	private volatile int progress = 0;
	private Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public DashBoardView(Context context) {
		this(context, null);
	}

	public DashBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int rimColor = Color.LTGRAY;
		int barColor = Color.GREEN;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashBord);
			startAngle = a.getInt(R.styleable.DashBord__startAngle, startAngle);
			angle = a.getInt(R.styleable.DashBord__angle, angle);
			barColor = a.getColor(R.styleable.DashBord__barColor, barColor);
			rimColor = a.getColor(R.styleable.DashBord__rimColor, rimColor);
			barWidth = a.getDimensionPixelSize(R.styleable.DashBord__barWidth, barWidth);
			rimWidth = a.getDimensionPixelSize(R.styleable.DashBord__rimWidth, rimWidth);
			a.recycle();
		}
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(rimWidth);
		rimPaint.setColor(rimColor);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(barWidth);
		barPaint.setColor(barColor);
		needlePaint.setStrokeWidth(4);
		needlePaint.setColor(Color.DKGRAY);
	}

	/** The dial's full sweep in degrees; a percentage p reaches p * getAngle() / 100. */
	public int getAngle() {
		return angle;
	}

	/** Degrees reached so far. */
	public int getProgress() {
		return progress;
	}

	/** One degree further, up to the full sweep. */
	public void incrementProgress() {
		if (progress < angle) {
			progress++;
		}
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
		float half = Math.max(barWidth, rimWidth) / 2f;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float r = size / 2f - half;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawArc(oval, startAngle, angle, false, rimPaint);
		int reached = progress;
		canvas.drawArc(oval, startAngle, reached, false, barPaint);
		double rad = Math.toRadians(startAngle + reached);
		float len = r - half * 2;
		canvas.drawLine(cx, cy, cx + (float) (len * Math.cos(rad)), cy + (float) (len * Math.sin(rad)), needlePaint);
		canvas.drawCircle(cx, cy, half, needlePaint);
	}
}
