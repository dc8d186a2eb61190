/*
 * Draws one stroked red arc centred in the view, from a start angle to a current angle in degrees.
 * The constructor scales the stroke width, the fixed 200dp size and the padding allowance by
 * screen density. onSizeChanged then derives the centre and radius, and onDraw sweeps the
 * difference between the two angles. setValue redraws at once, while setStartValue and
 * setMeasuredValues apply only at the next draw or measure.
 */
package com.welvolin.directdrive.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class CircularMeter extends View {

	private int CENTER_X;
	private int CENTER_Y;

	private final String scoreMeterColor = "#c31939";// Red color for the score indicator
	private final int dimentions = 200;

	int mMeasuredMeterHeight = dimentions;
	int mMeasuredMeterWidth = dimentions;
	private float mStartValue = 0;
	private float mValue = 0;
	private float mDensity = 1;
	private int hPaddingPX;
	private int vPaddingPX;

	private float mPaddingCompensation = 3.5f;

	private float mStrokeWidth = 12.5f;
	private float mRadiusPX;

	private Paint mPaint;
	private Paint mFillPaint;

	public CircularMeter(Context context) {
		this(context, null);
	}

	public CircularMeter(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularMeter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final Resources r = getResources();
		mDensity = r.getDisplayMetrics().density;
		mStrokeWidth *= mDensity;
		mMeasuredMeterHeight = Math.round(dimentions * mDensity);
		mMeasuredMeterWidth = Math.round(dimentions * mDensity);
		mPaddingCompensation *= mDensity;

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mStrokeWidth);
		mPaint.setColor(Color.parseColor(scoreMeterColor));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.translate(CENTER_X, CENTER_Y); // Translate CANVAS here
		// Angles follow Canvas.drawArc: 0 degrees points to three o'clock and positive sweeps run
		// clockwise.
		final float sweepValue = this.mValue - this.mStartValue;

		// Drawing the arc from the start value to the current value
		canvas.drawArc(new RectF(-mRadiusPX, -mRadiusPX, mRadiusPX, mRadiusPX), mStartValue, sweepValue, false, mPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Account for padding
		CENTER_X = getWidth() / 2;
		CENTER_Y = getHeight() / 2;
		// Only the height sets the radius, which is reduced by the stroke width and increased by
		// the compensation. At density 2 on a 400px-high view this gives 200 - 25 + 7 = 182px, so
		// the stroke's outer edge sits at 194.5px.
		mRadiusPX = (CENTER_Y - (mPaint.getStrokeWidth()) + mPaddingCompensation);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and reports the density-scaled default or whatever
		// setMeasuredValues last set.
		setMeasuredDimension(mMeasuredMeterWidth, mMeasuredMeterHeight);
	}

	public void setStartValue(final float startValueDegree) {
		this.mStartValue = startValueDegree;
	}

	public void setValue(final float valueInDegree) {
		this.mValue = valueInDegree;
		this.invalidate();
	}

	public float getValue() {
		return this.mValue;
	}

	public float dpToPx(float dp) {
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		// Uses the physical horizontal dpi rather than the density bucket and rounds to a whole
		// pixel; at 320 xdpi, 10dp gives 20px.
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	public void setMeasuredValues(int measuredMeterHeight, int measuredMeterWidth) {
		this.mMeasuredMeterHeight = measuredMeterHeight;
		this.mMeasuredMeterWidth = measuredMeterWidth;
	}
}
