/*
 * Draws a sleep history as a row of equal-width bars above a labelled time strip. setHisDatas
 * stores the cells and four time labels and asks for a redraw. onSizeChanged turns the padded size
 * into a bottom label strip and the Y levels zeroY, deepY, lightY, beginY and wakeY. onDraw then
 * turns each cell's value into a bar rising from zeroY to the level of its sleep stage. The bars
 * rely on those levels, so they are placed correctly only after a layout has run.
 */
package com.lannoria.rendara.view.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lannoria.rendara.R;

import java.util.List;

/**
 *  睡眠曲线折线图
 */
public class LineChart extends View {

    /**
     * 是否显示图标
     */
    private boolean isShow = false;

    /**
     * Holds the caller's list by reference, one cell per bar in left-to-right order; entries may
     * be null and are then skipped.
     */
    private List<LineHisCell> hisDatas;

    private Paint mPaint = new Paint();
    private int realWidth = 0;
    private int realHeight = 0;
    private float bottomLabelHeight = 0;
    private float blockHeight = 0;
    private float bottomDis;

    private String[] times;

    private int bottomBg1 = 0x11000000;
    private int bottomBg2 = 0x11ffffff;

    private int bottomTextColor = 0xbcffffff;
    /**
     * Built from bottomBg1 and bottomBg2 at construction, which works because those fields are
     * declared and initialised first.
     */
    private final int[] bottomBgs = {
            bottomBg1, bottomBg2
    };
    /**
     * 清醒
     */
    private int wakeColor = 0xfffb8e95;
    /**
     * 入睡
     */
    private int beginColor = 0xffbcdf9d;

    /**
     * 浅睡
     */
    private int lightColor = 0xff00cbbc;
    /**
     * 深睡
     */
    private int deepColor = 0xff0592ff;


    /**
     * Y levels in view coordinates; a larger stage level means a taller bar, since every bar ends
     * at zeroY.
     */
    private float zeroY;
    private float wakeY;
    private float beginY;
    private float lightY;
    private float deepY;
    private RectF mRectF = new RectF();
    private Bitmap moon;
    private Bitmap sun;
    private Bitmap liveIcon;


    /**
     * Each constructor decodes the moon, sun and bed icons, so every bitmap is ready before onDraw
     * runs whichever constructor the inflater picks.
     */
    public LineChart(Context context) {
        super(context);
        moon = BitmapFactory.decodeResource(getResources(), R.mipmap.moon);
        sun = BitmapFactory.decodeResource(getResources(), R.mipmap.sun);
        liveIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_red_bed);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        moon = BitmapFactory.decodeResource(getResources(), R.mipmap.moon);
        sun = BitmapFactory.decodeResource(getResources(), R.mipmap.sun);
        liveIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_red_bed);

    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        moon = BitmapFactory.decodeResource(getResources(), R.mipmap.moon);
        sun = BitmapFactory.decodeResource(getResources(), R.mipmap.sun);
        liveIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_red_bed);
    }

    /**
     * The four-argument View constructor only exists from API 21.
     */
    @TargetApi(21)
    public LineChart(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        moon = BitmapFactory.decodeResource(getResources(), R.mipmap.moon);
        sun = BitmapFactory.decodeResource(getResources(), R.mipmap.sun);
        liveIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_red_bed);
    }

    /**
     * Rounds to the nearest pixel, e.g. 15dp at density 1.5 gives 22.5 + 0.5 = 23.
     */
    protected int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Anything other than EXACTLY, including AT_MOST from wrap_content, is replaced by a fixed
        // 300dp by 200dp size, so a parent's upper bound is not honoured.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        //判断是否要重新指定默认大小
        if (widthMode != MeasureSpec.EXACTLY) {
            int exceptWidth = dip2px(300);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(exceptWidth, MeasureSpec.EXACTLY);
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            int exceptHeight = dip2px(200);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(exceptHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        realWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        realHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // realHeight / 8 is integer division before widening to float. With no padding and a
        // height of 400, the strip is 50, bottomDis is 16.67 and blockHeight is (400 - 50 - 16.67)
        // / 3 = 111.11.
        bottomLabelHeight = realHeight / 8;
        bottomDis = bottomLabelHeight / 3;
        blockHeight = (realHeight - bottomLabelHeight - bottomDis) / 3;
        // Continuing the example, zeroY = 333.33, deepY = 222.22, lightY = 111.11 and wakeY = 0.
        // wakeY always lands on paddingTop, because zeroY sits three blocks below it.
        zeroY = getHeight() - getPaddingBottom() - bottomLabelHeight - bottomDis;
        deepY = zeroY - blockHeight;
        lightY = deepY - blockHeight;
        wakeY = lightY - blockHeight;
        // The sleep-onset level is half a block above light sleep, 55.56 in the example.
        beginY = lightY - blockHeight / 2;
    }

    /**
     * Call from the UI thread. time must hold at least four labels, because onDraw reads times[0]
     * to times[3] whenever datas is non-empty.
     */
    public void setHisDatas(List<LineHisCell> datas, String[] time) {
        hisDatas = datas;
        times = time;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips all drawing while this view itself is not VISIBLE.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        super.onDraw(canvas);
        // The paint is shared with other drawing code, so it is reset each frame to drop the
        // previous colour and size.
        mPaint.reset();
        mPaint.setAntiAlias(true);
        if (!(hisDatas == null || hisDatas.isEmpty())) {
            int SIZE = hisDatas.size();
            // Integer division: a realWidth of 300 with 7 cells gives bars 42 wide, leaving 6
            // pixels unused on the right.
            float blockWidth = realWidth / SIZE;
            LineHisCell hisData;
            float left, top;
            float textSize = bottomLabelHeight / 2;
            left = getPaddingLeft();
            top = getHeight() - getPaddingBottom();
            // Splits the width left after both icons and four 20dp gaps across three connecting
            // lines. At density 2 with a 600 realWidth and 40-pixel icons, this gives (600 - 40 -
            // 40 - 160) / 3 = 120.
            float line1 = (realWidth - moon.getWidth() - sun.getWidth() - dip2px(20) * 4) / 3;

            // Both icons are drawn 15dp above the bottom padding edge. The sun is placed so that
            // it ends at realWidth, with the left padding not added.
            canvas.drawBitmap(moon, left, top - dip2px(15), null);
            canvas.drawBitmap(sun, realWidth - sun.getWidth(), top - dip2px(15), null);
            mPaint.setTextSize(textSize);
            mPaint.setColor(0xff666666);
            // Four time labels with lines between them; the moon sits at the left edge and the sun
            // ends at realWidth.
            for (int j = 0; j < 4; j++) {
                if (j == 0) {
                    canvas.drawText(times[j], left + moon.getWidth() + dip2px(5), top - bottomLabelHeight / 2 + moon.getHeight() / 4, mPaint);
                    canvas.drawLine(left + moon.getWidth() + dip2px(30), top - bottomLabelHeight / 2, moon.getWidth() + dip2px(15) + line1, top - bottomLabelHeight / 2, mPaint);
                } else if ((j == 1)) {
                    canvas.drawText(times[j], left + j * (line1 + dip2px(20)), top - bottomLabelHeight / 2 + moon.getHeight() / 4, mPaint);
                    canvas.drawLine(moon.getWidth() + dip2px(50) + line1, top - bottomLabelHeight / 2, moon.getWidth() + dip2px(45) + 2 * line1, top - bottomLabelHeight / 2, mPaint);
                } else if (j == 2) {
                    canvas.drawText(times[j], j * (left + line1 + dip2px(20)), top - bottomLabelHeight / 2 + moon.getHeight() / 4, mPaint);
                    canvas.drawLine(moon.getWidth() + dip2px(80) + 2 * line1, top - bottomLabelHeight / 2, moon.getWidth() + dip2px(60) + 3 * line1, top - bottomLabelHeight / 2, mPaint);
                } else if (j == 3) {
                    canvas.drawText(times[j], realWidth - sun.getWidth() - dip2px(15), top - bottomLabelHeight / 2 + moon.getHeight() / 4, mPaint);
                } else {
                    canvas.drawLine(j * (left + line1 + dip2px(20)) + (j + 1) * dip2px(30) + j * line1, top - bottomLabelHeight / 2, j * (left + line1 + dip2px(20)) + (j + 1) * dip2px(30) + j * line1 + line1, top - bottomLabelHeight / 2, mPaint);
                }
            }
            // Each draw starts outside a run of 4s, so the first one gets its icon.
            isShow = false;
            // Cell values map to stages: 0 is awake, 1 is falling asleep, 2 is light sleep, 3 is
            // deep sleep and 4 is awake with the bed icon. Any other value gives a zero-height bar
            // with colour 0, which is transparent.
            for (int i = 0; i < SIZE; i++) {
                hisData = getData(i);
                // A null cell leaves its slot blank and also leaves isShow unchanged, so a run of
                // 4s broken only by nulls still shows a single icon.
                if (hisData == null) {
                    continue;
                }
                mPaint.setColor(bottomBgs[1]);
                float y;
                int color = 0;
                if (hisData.getValue() == 0) {
                    y = wakeY;
                    color = wakeColor;
                    isShow = false;
                } else if (hisData.getValue() == 1) {
                    y = beginY;
                    color = beginColor;
                    isShow = false;
                } else if (hisData.getValue() == 2) {
                    y = lightY;
                    color = lightColor;
                    isShow = false;
                } else if (hisData.getValue() == 3) {
                    y = deepY;
                    color = deepColor;
                    isShow = false;
                } else if (hisData.getValue() == 4) {
                    y = wakeY;
                    color = wakeColor;
                    if (!isShow) {
                        // Centres the icon over its bar: left + i*blockWidth + blockWidth/2 -
                        // iconWidth/2, with its bottom resting on wakeY.
                        canvas.drawBitmap(liveIcon, left + i * blockWidth - (liveIcon.getWidth() / 2 - blockWidth / 2), y - liveIcon.getHeight(), null);
                    }
                    isShow = true;
                } else {
                    y = zeroY;
                    isShow = false;
                }
                // The bar spans its whole slot, from the stage level down to zeroY, so it never
                // reaches into the label strip.
                mRectF.set(i * blockWidth + left, y, (i + 1) * blockWidth + left, zeroY);
                mPaint.setColor(color);
                canvas.drawRect(mRectF, mPaint);

            }
        }
    }


    /**
     * Returns null for a missing list or an index out of range instead of throwing, so onDraw can
     * treat those slots like null cells.
     */
    private LineHisCell getData(int position) {
        return hisDatas != null && position >= 0 && position < hisDatas.size()
                ? hisDatas.get(position) : null;
    }

    private float measureText(String text, float size, float max) {
        float curSize = size;
        mPaint.setTextSize(curSize);
        while (mPaint.measureText(text) > max && curSize > 5) {
            curSize--;
            mPaint.setTextSize(curSize);
        }
        return curSize;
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

}
