/*
 * Draws a vertical bar that fills red from the bottom in proportion to a value from 0 to 1,
 * outlined in black. Tick marks on its right show full, half and empty, and a line crosses the bar
 * at the current level. Every size is a dp constant converted once to whole pixels, and onMeasure
 * reports a size derived from these regardless of the parent's specs.
 */
package com.welvolin.directdrive.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welvolin.directdrive.R;

public class VerticalMeter extends View {
    private final float meterWidthDP = 32;
    private final float meterHeightDP = 136;
    private final float markerWidthDP = 8;
    private final float hPaddingDP = 4;
    private final float vPaddingDP = 8;

    private final float meterWidthPX;
    private final float meterHeightPX;
    private final float markerWidthPX;
    private final float hPaddingPX;
    private final float vPaddingPX;

    private final Paint mFillPaint;
    private final Paint mStrokePaint;

    private float mValue = 0;

    public VerticalMeter(Context context) {
        this(context, null);
    }

    public VerticalMeter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalMeter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final Resources r = getResources();
        // Each dp constant is rounded after scaling; at density 1.5 the 136dp height becomes 204px
        // and the 8dp marker becomes 12px.
        final float d = r.getDisplayMetrics().density;

        meterWidthPX = Math.round(meterWidthDP * d);
        meterHeightPX = Math.round(meterHeightDP * d);
        markerWidthPX = Math.round(markerWidthDP * d);
        hPaddingPX = Math.round(hPaddingDP * d);
        vPaddingPX = Math.round(vPaddingDP * d);

        mFillPaint = new Paint();
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(r.getColor(R.color.red));
        mStrokePaint = new Paint();
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(r.getColor(R.color.black));
        // The stroke width is scaled but not rounded, so at density 1.5 it is 3px.
        mStrokePaint.setStrokeWidth(2 * d);

    }

    public void setValue(float value) {
        if (value < 0.0f || value > 1.0f) {
            throw new IllegalArgumentException("Meter value must be between 0 and 1");
        }

        mValue = value;
        invalidate();
    }

    /**
     * Returns only the bar's pixel height, without the vertical padding that onMeasure adds.
     */
    public float getContentHeight() {
        return meterHeightPX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bar starts after a marker-wide strip plus padding. The current-value line begins at
        // hPaddingPX, so it spans that strip as well as the bar.
        final float left = markerWidthPX + hPaddingPX;
        final float top = vPaddingPX;
        final float right = markerWidthPX + hPaddingPX + meterWidthPX;
        final float bottom = vPaddingPX + meterHeightPX;
        // The meter fills from the bottom, so the fill top depends on 1 - value.
        final float valueY = top + (1 - mValue) * (bottom - top);
        final float textWidth = markerWidthPX;
        // At density 1, top is 8 and bottom is 144, so a value of 0.25 puts valueY at 8 + 0.75 ×
        // 136 = 110 and the half mark at 76.
        final float axisTextRequiredY = (top + bottom) / 2;

        canvas.drawRect(left, valueY, right, bottom, mFillPaint);
        canvas.drawRect(left, top, right, bottom, mStrokePaint);

        // Draw the axis label location marks:
        // 1. Current value
        canvas.drawLine(hPaddingPX, valueY, right, valueY, mStrokePaint);
        // 2. 1.0
        canvas.drawLine(right, top, right + textWidth, top, mStrokePaint);
        // 3. 0.5
        canvas.drawLine(right, axisTextRequiredY, right + textWidth, axisTextRequiredY, mStrokePaint);
        // 4. 0
        canvas.drawLine(right, bottom, right + textWidth, bottom, mStrokePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reserves marker width and padding on both sides, because ticks extend right of the bar;
        // at density 1 this gives a width of 32 + 16 + 8 = 56px and a height of 136 + 16 = 152px.
        int w = Math.round(meterWidthPX + markerWidthPX * 2 + hPaddingPX * 2);
        int h = Math.round(meterHeightPX + vPaddingPX * 2);

        setMeasuredDimension(w, h);
    }
}
