/*
 * Draws a line chart of integer readings over four fixed horizontal guide lines with a shaded
 * middle band, with numbers on the left and text labels on the right. Layout uses a unit of one
 * forty-fourth of the padded height, which onSizeChanged sets and onDraw and valueY both use. Each
 * onDraw pins values to minValue..maxValue, joins non-zero points with a solid path and bridges
 * zero values with a dashed path. It then reveals the solid path through a clip rectangle that
 * widens by 8 dp per frame until it spans the view. setList and the value setters store new data
 * and request a redraw.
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
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lannoria.rendara.R;

import java.util.ArrayList;
import java.util.List;

public class BreathLineChart extends View {
    /**
     * Clamped value of the previous point while onDraw walks the list; 0 here decides whether the
     * next point opens a dashed bridge or restarts the solid path. It is written at index 0 before
     * any read, so the initial -1 is never compared.
     */
    private int lastPointY = -1;
    private Paint mPaint = new Paint();//数字画笔

    /**
     * Dash pattern of 4 px on and 4 px off, used for the zero-value path and the zero markers.
     */
    PathEffect effects = new DashPathEffect(new float[]{4, 4
            , 4, 4}, 0);// 虚线效果

    private float realWidth = 0; //透出的页面区域的宽
    private float realHeight = 0; //透出的页面区域的高
    private float radius = 0;//半径


    private List<Integer> mList = null;// 折线数据


    /**
     * Right edge, in pixels, of the clip that reveals the solid path; it starts at 0 and grows in
     * onDraw until it equals the view width, which ends the reveal.
     */
    private float clipPosition = 0;
    private float digitTextHeight = 0;//数字高度

    /**
     * Guide lines sit at units 2, 18, 30 and 42 below the top padding, and valueY uses the same
     * unit.
     */
    private float oneHeight = 0;//单位高度


    private Path linePath = new Path();
    private Path emptyLine = new Path();

    private RectF clipRectF = new RectF();

    private int usualTextColor = 0xFF666666;//普通文字颜色 深灰色
    private int unusualTextColor = 0xFF666666;//异常文字颜色 深
    private int centerMaskColor = 0xFFF2F2F2;
    private int leftLineColor = 0xFFDADADA;//浅灰
    private int lineColor = 0xFFC3CDEE;

    /**
     * Default scale 0 to 40, which valueY maps onto units 42 to 2.
     */
    private int maxValue = 40;
    private int minValue = 0;
    /**
     * lowValue and hightValue only supply the text of the two inner guide-line numbers; the lines
     * stay at units 30 and 18 whatever their values.
     */
    private int lowValue = 12;
    private int hightValue = 24;

    /**
     * Resolved from string resources as a field initialiser, which runs after super() in every
     * constructor, so the labels exist before the first draw.
     */
    private String hightLabel = getResources().getString(R.string.higt);
    private String middleLabel =getResources().getString(R.string.normal);
    private String lowLabel = getResources().getString(R.string.low);

    //  表内灰色区域
    private RectF centerRectF = new RectF();


    @TargetApi(21)
    public BreathLineChart(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public BreathLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BreathLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BreathLineChart(Context context) {
        super(context);

    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 2 dp gives 5.5 + 0.5 = 6.
     */
    protected int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Any mode other than EXACTLY, such as wrap_content, is replaced by a fixed 300 dp width;
        // an AT_MOST limit from the parent is not consulted.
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
        // For a 330 x 440 px content area the digits get 330 / 11 = 30 px before the 20 dp cap,
        // and oneHeight is 440 / 44 = 10 px.
        digitTextHeight = Math.min(realWidth, realHeight) / 11f;
        oneHeight = realHeight / 44f;//半个格子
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
        // While the view itself is not VISIBLE nothing is drawn and no animation frame is
        // scheduled.
        if (getVisibility() == View.VISIBLE) {

            // The single paint carries text size, alignment and path effect over from the previous
            // frame, so it is reset before each draw.
            mPaint.reset();
            mPaint.setAntiAlias(true);//防止边缘的锯齿
            mPaint.setColor(0xFF00FFFF);

            // In the layout preview a null or empty list becomes 17 random values from 0 to 79.
            // Values above maxValue clamp to it. This data stays until setList is called.
            if (isInEditMode() && (mList == null || mList.size() == 0)) {
                mList = new ArrayList<>();
                for (int i = 0; i < 17; i++) {
                    mList.add((int) (80d * Math.random()));
                }
            }
            // The preview shows the full line at once instead of animating the reveal.
            if (isInEditMode()) {
                clipPosition = getWidth();
            }

            //各水平线纵坐标
            float maxLineY = getPaddingTop() + oneHeight * 2;
            // With oneHeight 10 px and no padding the max, high, low and min lines fall at y 20,
            // 180, 300 and 420.
            float hightLineY = maxLineY + oneHeight * 16;
            float lowLineY = hightLineY + oneHeight * 12;
            float minLineY = lowLineY + oneHeight * 12;

            //画内部灰色区域
            centerRectF.set(getPaddingLeft(), hightLineY, getWidth() - getPaddingRight(), lowLineY);
            // The shaded band spans the full padded width between the high and low lines.
            mPaint.setColor(centerMaskColor);

            canvas.drawRect(centerRectF, mPaint);

            // digitTextHeight * 3 / 3f equals digitTextHeight, so the numbers and the right labels
            // share one size.
            mPaint.setTextSize(digitTextHeight * 3 / 3f);

            // The left margin is sized from the width of the max-value text: the tick length is
            // that width capped at a twenty-fifth of the content width. leftDis, a third of the
            // tick, spaces the numbers from the ticks and the right labels from the right edge.
            float leftLabelWidth = mPaint.measureText(String.valueOf(maxValue));
            float leftLineWidth = Math.min(leftLabelWidth, realWidth / 25f);//开头的线宽度，字体不要超过它
            float leftDis = leftLineWidth / 3f;//距四边距离

            //左侧刻度线
            float[] pts = {
                    getPaddingLeft(), minLineY, getPaddingLeft() + leftLineWidth, minLineY,
                    getPaddingLeft(), lowLineY, getPaddingLeft() + leftLineWidth, lowLineY,
                    getPaddingLeft(), hightLineY, getPaddingLeft() + leftLineWidth, hightLineY,
                    getPaddingLeft(), maxLineY, getPaddingLeft() + leftLineWidth, maxLineY,
            };
            mPaint.setColor(leftLineColor);
            canvas.drawLines(pts, mPaint);

            //  绘制刻度数值
            float leftLabelLeft = getPaddingLeft() + leftLineWidth + leftDis;//数字左边距
            // Moving the baseline by minus the mean of ascent and descent centres each number on
            // its line; pts[1], pts[5], pts[9] and pts[13] are the y of the min, low, high and max
            // lines.
            float digitYDeviation = -(mPaint.ascent() / 2 + mPaint.descent() / 2);
            mPaint.setColor(usualTextColor);
            canvas.drawText(String.valueOf(minValue), leftLabelLeft, pts[1] + digitYDeviation, mPaint);
            canvas.drawText(String.valueOf(lowValue), leftLabelLeft, pts[5] + digitYDeviation, mPaint);
            canvas.drawText(String.valueOf(hightValue), leftLabelLeft, pts[9] + digitYDeviation, mPaint);
            canvas.drawText(String.valueOf(maxValue), leftLabelLeft, pts[13] + digitYDeviation, mPaint);

            //过高、正常、过低标签
            mPaint.setTextSize(digitTextHeight);
            // With right alignment the x given to drawText is the text's right end. The high label
            // hangs just below the max line, with its baseline one ascent below it, and the low
            // label sits just above the min line. The middle label sits near unit 24, the middle
            // of the shaded band.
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
                // The middle label uses its own fixed colour rather than the colour fields.
                mPaint.setColor(0xFF89DC91);
                canvas.drawText(middleLabel, getWidth() - getPaddingRight() - leftDis, getPaddingTop() + oneHeight * 24 + rightLabelYDeviation / 2, mPaint);
            }


            if (mList != null && !mList.isEmpty()) {
                int SIZE = mList.size();//数组大小
                // The first point's x lies past the left numbers plus one marker radius.
                float left = leftLabelLeft + leftLabelWidth + radius;
                // Points are blockWidth apart. It is the space left after the left margin, right
                // padding, radius and five times Deviation, divided by the point count: realWidth
                // 300, left 40, no right padding, radius 4 and Deviation 6 give (300 - 40 - 4 -
                // 30) / 10 = 22.6 px for 10 points.
                float Deviation = -(mPaint.ascent() / 2 + mPaint.descent() / 2);
                //左右残缺格子和空出宽度
                float blockWidth = ((realWidth - left - getPaddingRight() - radius) - 5 * Deviation) / SIZE;

//		---------------------------------画折线---------------------------------------

                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setAntiAlias(true);//防止边缘的锯齿
                mPaint.setStrokeWidth(dip2px(1.5f));//画笔宽度
                mPaint.setColor(lineColor);//画笔颜色


                // The dash effect stays on for the zero markers and the dashed path, and is
                // cleared before the solid path is drawn.
                mPaint.setPathEffect(effects);// 设置虚线曲线
                //曲线连接，值为0的点用虚线连接
                linePath.reset();
                // Both paths are rebuilt from the list on every frame, including each animation
                // frame.
                emptyLine.reset();
                for (int i = 0; i < SIZE; i++) {
                    int current = mList.get(i);
                    // Out-of-range values are pinned to the nearest bound; with the default range,
                    // 55 draws on the max line and -3 on the min line.
                    if (current <= minValue) {
                        current = minValue;
                    } else if (current >= maxValue) {
                        current = maxValue;
                    }
                    float height = valueY(current);
                    float px = left + i * blockWidth;
                    float py = height;
                    // The first point starts both paths, so a later dashed bridge or solid run has
                    // a start point.
                    if (i == 0) {
                        linePath.moveTo(px, py);
                        emptyLine.moveTo(px, py);
                    } else {
                        // A zero after a non-zero value gets a filled dot whose bottom touches its
                        // position, drawn at once and so not clipped by the reveal. It also gets a
                        // dashed segment from the previous point, and further zeros in a row add
                        // nothing. The check uses the clamped value, so with minValue above 0 no
                        // point takes this branch.
                        if (current == 0) {
                            if (lastPointY != 0) {
                                canvas.drawCircle(((i) * blockWidth + left), (height - radius), radius, mPaint);
                                emptyLine.moveTo((i - 1) * blockWidth + left, valueY(lastPointY));
                                emptyLine.lineTo(px, py);
                            }
                        } else {
                            // The first non-zero value after zeros ends the dashed bridge here and
                            // starts a new solid segment, so the solid path never spans a gap.
                            if (lastPointY == 0) {
                                linePath.moveTo(px, py);
                                emptyLine.lineTo(px, py);
                            } else {
                                linePath.lineTo(px, py);
                            }
                        }
                    }
                    // Stored after clamping, so valueY(lastPointY) at the next index yields the
                    // previous point's y.
                    lastPointY = current;
                }
                // save and restore keep the clip below limited to the solid path.
                canvas.save();
                // The dashed path is drawn before the clip is applied, so it shows at once while
                // only the solid path is revealed.
                mPaint.setStyle(Paint.Style.STROKE);
//                空内容
                canvas.drawPath(emptyLine, mPaint);

                mPaint.setPathEffect(null);// 清除虚线曲线

                // The clip runs from x 0 to clipPosition over the padded height; at clipPosition 0
                // none of the solid path shows.
                clipRectF.set(0f, getPaddingTop(), clipPosition, getHeight() - getPaddingBottom());
                canvas.clipRect(clipRectF);

                canvas.drawPath(linePath, mPaint);

                canvas.restore();

                // 逐步扩大裁剪区域，形成折线展开动画
                if (0 + clipPosition < getWidth()) {
                    // Each frame widens the reveal by 8 dp and posts the next frame 5 ms later; on
                    // a 1080 px view at density 3 that is 24 px per frame, 45 frames. Once
                    // clipPosition equals the width no frame is posted, and setList does not reset
                    // it, so later data appears without the reveal.
                    clipPosition += dip2px(8f);
                    if (clipPosition > getWidth()) {
                        clipPosition = getWidth();
                    }
                    postInvalidateDelayed(5);
                }
            }

        }
    }


    public void setList(List<Integer> list) {
        // The list is stored as given, not copied, so later changes the caller makes to it show on
        // the next draw.
        mList = list;
        invalidate();
    }
    /**
     * The value's place between minValue and maxValue sets y, from the min line at unit 42 to the
     * max line at unit 2; with 0 and 40 that is 42 - value.
     */
    private float valueY(int value) {
        // maxValue equal to minValue makes the divisor 0, giving NaN or infinite y.
        return getPaddingTop() + oneHeight * (42 - 40f * (value - minValue) / (maxValue - minValue));
    }

    /**
     * Changes the scale used by valueY and the top number; the guide lines keep their positions.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }
    public void setMinValue(int minValue) {
        this.minValue = minValue;
        invalidate();
    }
    /**
     * Only the text of the upper inner number changes.
     */
    public void setHightValue(int hightValue) {
        this.hightValue = hightValue;
        invalidate();
    }

    /**
     * Only the text of the lower inner number changes.
     */
    public void setLowValue(int lowValue) {
        this.lowValue = lowValue;
        invalidate();
    }

    /**
     * Setting the clip back to 0 makes the next draws replay the left-to-right reveal.
     */
    private void resetAnimation() {
        clipPosition = 0;
        invalidate();
    }

}
