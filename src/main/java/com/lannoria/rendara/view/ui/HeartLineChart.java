/*
 * Draws a line chart of integer readings on a fixed banded scale, with tick labels on the left,
 * band captions on the right and a shaded middle band. Callers pass a list to setList and may
 * change the range values; each setter invalidates, and onDraw rebuilds all drawing from the
 * fields. onSizeChanged must run before drawing, because it computes the unit height and text size
 * that onDraw lays out with. Zero readings break the solid line and are bridged by a dashed line.
 * The solid line is revealed left to right by redrawing every 5 ms until the clip reaches the view
 * width.
 */
package com.lannoria.rendara.view.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lannoria.rendara.R;

import java.util.ArrayList;
import java.util.List;

public class HeartLineChart extends View {
    private Paint mPaint = new Paint();

    /**
     * Dash pattern of 4px on and 4px off, used for the line that bridges zero readings; it is
     * still set while the zero dots are filled.
     */
    PathEffect effects = new DashPathEffect(new float[]{4, 4, 4, 4}, 0);

    private float realWidth = 0;
    private float realHeight = 0;

    private float radius = 0;
    private List<Integer> mList = null;

    /**
     * Right edge of the clip that reveals the solid line; it starts at 0 and grows in onDraw.
     * setList does not reset it, so once it reaches the width, later lists appear at once.
     */
    private float clipPosition = 0;
    private float digitTextHeight = 0;
    /**
     * Height of one of the 130 vertical units that all y positions are built from.
     */
    private float oneHeight = 0;

    /**
     * linePath holds solid runs of nonzero readings, while emptyLine holds the dashed segments
     * across zero readings.
     */
    private Path linePath = new Path();
    private Path emptyLine = new Path();
    private RectF clipRectF = new RectF();

    private int usualTextColor = 0xff666666;
    private int unusualTextColor = 0xff666666;
    private int centerMaskColor = 0xfff2f2f2;
    private int leftLineColor = 0xffdadada;
    private int lineColor = 0xffc3cdee;

    private int maxValue = 120;
    private int minValue = 0;
    private int lowValue = 50;
    private int hightValue = 100;

    private String hightLabel = getResources().getString(R.string.higt);
    private String middleLabel = getResources().getString(R.string.normal);
    private String lowLabel = getResources().getString(R.string.low);

    private RectF centerRectF = new RectF();

    /**
     * Previous clamped reading in the current pass; it is read only from the second point on, so
     * its starting value is never used.
     */
    private float lastPointY = -1;

    public HeartLineChart(Context context) {
        super(context);
    }

    public HeartLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeartLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HeartLineChart(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 1.5dp at density 1.5 gives 2.25
     * + 0.5, which becomes 2.
     */
    protected int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Any mode other than EXACTLY, including AT_MOST, is replaced by an exact 300dp width or 160dp
     * height, so wrap_content always gets that size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            int exceptWidth = dip2px(300);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(exceptWidth, MeasureSpec.EXACTLY);
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            int exceptHeight = dip2px(160);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(exceptHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        realWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        realHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Text size is an eleventh of the shorter padded side, capped at 20dp. A 600 by 320 px
        // area at density 2 gives about 29.1, under the 40 px cap.
        digitTextHeight = Math.min(realWidth, realHeight) / 11;
        // Example: 320 px of padded height gives a unit of about 2.46 px.
        oneHeight = realHeight / 130;
        if (digitTextHeight > dip2px(20)) {
            digitTextHeight = dip2px(20);
        }
        radius = dip2px(2);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(getVisibility() != VISIBLE){
            return;
        }
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xff00ffff);
        // In the layout editor, when no data is set, 17 random values in 0..79 replace mList. They
        // stay until setList is called.
        if (isInEditMode() && (mList == null || mList.size() == 0)) {
            // placeholder data when no list has been set
            mList = new ArrayList<Integer>();
            for (int i = 0; i < 17; i++) {
                mList.add((int) (80.0 * Math.random()));
            }
        }
        // In the layout preview the solid line is shown at full width, with no reveal.
        if (isInEditMode()) {
            clipPosition = getWidth();
        }


        // Grid lines sit at units 10, 30, 80 and 120. With the default values these match valueY
        // of 120, 100, 50 and 0, but the positions stay fixed when the setters run; only the label
        // text follows them.
        float maxLineY = getPaddingTop() + oneHeight * 10;
        float hightLineY = maxLineY + oneHeight * 20;
        float lowLineY = hightLineY + oneHeight * 50;
        float minLineY = lowLineY + oneHeight * 40;

        // The shaded band spans from the high line down to the low line.
        centerRectF.set(getPaddingLeft(), hightLineY, getWidth() - getPaddingRight(), lowLineY);
        mPaint.setColor(centerMaskColor);
        canvas.drawRect(centerRectF, mPaint);

        mPaint.setTextSize(digitTextHeight * 3 / 3);
        // The width of the max value's digits sets the gap before the first point. Up to a 25th of
        // the width, it also sets the tick length.
        float leftLabelWidth = mPaint.measureText(String.valueOf(maxValue));
        float leftLineWidth = Math.min(leftLabelWidth, realWidth / 25f);
        float leftDis = leftLineWidth / 3;
        // Four tick segments as x0,y0,x1,y1 groups. Indices 1, 5, 9 and 13 hold the y of the min,
        // low, high and max lines, and the labels below reuse them.
        float[] pts = new float[]{getPaddingLeft(), minLineY, getPaddingLeft() + leftLineWidth, minLineY,
            getPaddingLeft(), lowLineY, getPaddingLeft() + leftLineWidth, lowLineY,
            getPaddingLeft(), hightLineY, getPaddingLeft() + leftLineWidth, hightLineY,
            getPaddingLeft(), maxLineY, getPaddingLeft() + leftLineWidth, maxLineY,};
        mPaint.setColor(leftLineColor);
        canvas.drawLines(pts, mPaint);

        float leftLabelLeft = getPaddingLeft() + leftLineWidth + leftDis;
        // Half of ascent plus descent shifts the baseline so the digits are centred on each tick
        // line.
        float leftLabelYDeviation = -(mPaint.ascent() / 2 + mPaint.descent() / 2);
        mPaint.setColor(usualTextColor);
        canvas.drawText(String.valueOf(minValue), leftLabelLeft, pts[1] + leftLabelYDeviation, mPaint);
        canvas.drawText(String.valueOf(lowValue), leftLabelLeft, pts[5] + leftLabelYDeviation, mPaint);
        canvas.drawText(String.valueOf(hightValue), leftLabelLeft, pts[9] + leftLabelYDeviation, mPaint);
        canvas.drawText(String.valueOf(maxValue), leftLabelLeft, pts[13] + leftLabelYDeviation, mPaint);
        mPaint.setTextSize(digitTextHeight);
        // With right alignment, x is the text's right edge. Adding -ascent puts the high caption
        // just below the max line, and subtracting it puts the low caption just above the min
        // line.
        float rightLabelYDeviation = -mPaint.ascent();
        mPaint.setTextAlign(Paint.Align.RIGHT);
        if (!TextUtils.isEmpty(hightLabel)) {
            mPaint.setColor(unusualTextColor);
            canvas.drawText(hightLabel, getWidth() - getPaddingRight() - leftDis, pts[13] + rightLabelYDeviation, mPaint);
        }
        if (!TextUtils.isEmpty(lowLabel)) {
            mPaint.setColor(unusualTextColor);
            canvas.drawText(lowLabel, getWidth() - getPaddingRight() - leftDis, pts[1] - rightLabelYDeviation, mPaint);
        }
        if (!TextUtils.isEmpty(middleLabel)) {
            mPaint.setColor(0xff89dc91);
            // Unit 55 is halfway between the high line at 30 and the low line at 80, so the middle
            // caption sits inside the shaded band.
            canvas.drawText(middleLabel, getWidth() - getPaddingRight() - leftDis, getPaddingTop() + oneHeight * 55 + rightLabelYDeviation / 2, mPaint);
        }
        if (mList == null || mList.isEmpty()) {
            return;
        }
        int SIZE = mList.size();
        float left = leftLabelLeft + leftLabelWidth + radius;
        float Deviation = -(mPaint.ascent() / 2 + mPaint.descent() / 2);
        // Space per reading is the width left after the gap, the radius and five half text
        // heights, divided by the count. Points sit at left + i * blockWidth, so the last one
        // falls one block short of that width.
        float blockWidth = (realWidth - left - getPaddingRight() - radius - 5 * Deviation) / SIZE;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(dip2px(1.5f));
        mPaint.setColor(lineColor);
        // Fill style is still set here, so the zero-reading dots are drawn filled.
        mPaint.setPathEffect(effects);

        linePath.reset();
        emptyLine.reset();
        for (int i = 0; i < SIZE; i++) {
            int current = mList.get(i);
            // Readings are clamped to the min and max values; with the default min of 0, negative
            // readings are also treated as zero below.
            if(current<=minValue){
                current = minValue;
            }else if(current>=maxValue){
                current = maxValue;
            }
            float height = valueY(current);
            float px = left + i * blockWidth;
            float py = height;
            if(i==0){
                linePath.moveTo(px, py);
                emptyLine.moveTo(px, py);
            }else if (current==0){
                if(lastPointY!=0){
                    canvas.drawCircle(i * blockWidth + left, height - radius, radius, mPaint);
                    emptyLine.moveTo((i-1) * blockWidth + left, valueY(lastPointY));
                    emptyLine.lineTo(px, py);
                }
            }else{
                // The first nonzero reading after zeros starts a new solid run and extends the
                // dashed path from its last point. For example, zeros at 2, 3 and 4 give one dash
                // from point 1 to point 2 and one from point 2 straight to point 5.
                if(lastPointY==0){
                    linePath.moveTo(px, py);
                    emptyLine.lineTo(px, py);
                }else{
                    linePath.lineTo(px, py);
                }
            }
            lastPointY = current;
        }

        canvas.save();

        mPaint.setStyle(Paint.Style.STROKE);
        // The dashed path is drawn before the clip is set, so it shows in full while the reveal is
        // still running.
        canvas.drawPath(emptyLine, mPaint);
        mPaint.setPathEffect(null);

        // The clip spans from 0 to clipPosition horizontally and covers the padded height; save
        // and restore keep it from affecting later drawing.
        clipRectF.set(0, getPaddingTop(), clipPosition, getHeight() - getPaddingBottom());
        canvas.clipRect(clipRectF);
        canvas.drawPath(linePath, mPaint);
        canvas.restore();

        // Each frame widens the clip by 8dp and schedules another draw after 5 ms, until it is
        // clamped at the full width. At density 2, a 600 px width takes 38 frames.
        if (0 + clipPosition < getWidth()) {
            clipPosition += dip2px(8);
            if (clipPosition > getWidth()) {
                clipPosition = getWidth();
            }
            postInvalidateDelayed(5);
        }
    }

    /**
     * The list is kept by reference, so later changes to it show on the next draw. A null or empty
     * list draws only the axes and captions.
     */
    public void setList(List<Integer> list) {
        mList = list;
        invalidate();
    }

    /**
     * The vertical scale is 130 units top to bottom, so higher values sit higher. With oneHeight
     * 2, a value of 100 lands at paddingTop + 60. Below lowValue the values spread over the 40
     * units from the low line down to the min line.
     */
    private float valueY(float value) {
        return getPaddingTop() + oneHeight * (value < lowValue ? 80 + 40f * (lowValue - value) / (lowValue - minValue) : 130 - value);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        invalidate();
    }

    public void setHightValue(int hightValue) {
        this.hightValue = hightValue;
        invalidate();
    }

    public void setLowValue(int lowValue) {
        this.lowValue = lowValue;
        invalidate();
    }

    /**
     * Zeroing the clip makes the next draw restart the reveal from the left edge.
     */
    private void resetAnimation() {
        clipPosition = 0;
        invalidate();
    }
}
