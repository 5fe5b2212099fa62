/*
 * Scrolls a curve of points taken from MyApplication's mPoints leftward across the view on a
 * worker thread and strokes it as one white polyline. The first pass of run copies source points
 * up to the view width. Each later pass, every 200 ms, wraps points that fall left of mSpeed to
 * the right end, drops them from the front and shifts the rest left. setSpeed starts the worker on
 * its first call and then sets the step. stopDraw ends the loop and, 200 ms later, clears the
 * points unless a new run has started.
 */
package com.lannoria.rendara.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.lannoria.rendara.base.MyApplication;
import com.lannoria.rendara.utils.DpToPxUtils;

import java.util.ArrayList;
import java.util.List;

public class CurveView extends View implements Runnable {

    /**
     * Working copies of the source points: x in pixels, y in dp, converted at each draw. The
     * worker, the clearing thread and drawLine touch the list only while holding its lock.
     */
    private List<Point> mMidMidPoints = new ArrayList<Point>();

    private Point mPoint;

    private Path mPath = new Path();

    private Paint mPaint;


    /**
     * Pixels moved per tick, written on the caller's thread and read by the worker, hence
     * volatile.
     */
    private volatile int mSpeed = 10;
    /**
     * Identity of the current worker; a thread whose loop sees a different value here exits, so
     * only the latest worker moves points.
     */
    private volatile Thread worker;

    private int smallRadius = 0;
    /**
     * True once the initial points are loaded; setSpeed changes the step only while it holds.
     */
    private volatile boolean isRunning = false;
    private volatile boolean isStop = false;
    private static final int STOP_DRAW = 1;
    private static final int START_DRAW = 0;
    private static final int UPDATE_DATA = 2;
    private int mHeight = 0;

    private int mPointWidthSpace;


    public CurveView(Context context) {
        this(context, null);
    }

    public CurveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        smallRadius = DpToPxUtils.dip2px(getContext(), 2);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);// 防锯齿
        mPaint.setDither(true);

        mPaint.setColor(Color.WHITE);// 画笔的颜色
        mPaint.setStyle(Paint.Style.STROKE);// 画笔的风格
        mPaint.setStrokeWidth(smallRadius);// 笔的粗细

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // mPointWidthSpace becomes the view width, which is both the limit for loading points and
        // the x where wrapped points land.
        super.onSizeChanged(w, h, oldw, oldh);

        // 曲线点坐标的临界点
        mPointWidthSpace = w;
        // Point y 0 is drawn 52 dp above the view's vertical middle.
        mHeight = h / 2 - DpToPxUtils.dip2px(getContext(), 52f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawLine(canvas);
    }

    /**
     * 绘制心跳曲线
     */
    private void drawLine(Canvas canvas) {

        // Shifting the canvas makes point y 0 draw at mHeight.
        canvas.translate(0, mHeight);
        mPath.reset();
        // Holding the lock keeps the worker from changing points while the path is built.
        synchronized (mMidMidPoints) {
            for (int i = 0; i < mMidMidPoints.size(); i++) {
                if (i == 0) {
                    mPath.moveTo(mMidMidPoints.get(i).x, DpToPxUtils.dip2px(getContext(), mMidMidPoints.get(i).y));
                } else {
                    mPath.lineTo(mMidMidPoints.get(i).x, DpToPxUtils.dip2px(getContext(), mMidMidPoints.get(i).y));
                }

            }
        }
        canvas.drawPath(mPath, mPaint);

    }


    /**
     * 设置曲线跑动的速度值，未运行时启动动画
     */
    public void setSpeed(int speed) {
        // Before the first load ends, calls reach startDraw, which returns while a worker is
        // already set to run, so the step only changes once isRunning is true.
        if (isRunning) {
            mSpeed = speed;
        } else {
            startDraw();
        }
    }

    /**
     * 开始动画
     */
    private void startDraw() {
        // isStop set to true keeps the loop in run() going; stopDraw sets it false.
        // A running worker goes on; one left over from stopDraw ends on its next pass.
        if (isStop) return;
        isStop = true;
        worker = new Thread(this);
        worker.start();
    }

    /**
     * 停止动画
     */
    public void stopDraw() {
        // Dropping isStop ends the loop at its next check; dropping isRunning makes the next start
        // reload from the source.
        isStop = false;
        isRunning = false;

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The clear runs on its own thread after 200 ms, so stopDraw returns at once.
                    Thread.sleep(200);
                    synchronized (mMidMidPoints) {
                        // A run started since then keeps its curve.
                        if (!isStop) mMidMidPoints.clear();
                    }
                    postInvalidate();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void run() {
        try {
            // The identity check ends any worker that a later startDraw has replaced.
            while (isStop && worker == Thread.currentThread()) {
// 未开动之前，载入原始图形
                if (!isRunning) {

                    synchronized (mMidMidPoints) {
                        // Copies source points in order while their x is within the view width.
                        // The source must hold a point past the width, or get throws
                        // IndexOutOfBoundsException once the copies run out.
                        while (MyApplication.getInstance().mPoints.get(mMidMidPoints.size()).x <= mPointWidthSpace) {
                            Point mPoint = new Point(MyApplication.getInstance().mPoints.get(mMidMidPoints.size()));
                            mMidMidPoints.add(mPoint);
                        }
                    }

                    postInvalidate();
                    // Set after the load, so only later passes move points.
                    isRunning = true;
                    Thread.sleep(100);

                } else {
                    synchronized (mMidMidPoints) {
                        int size = mMidMidPoints.size();
                        int displacement = 0;
                        int count = 0;
                        while (count <size){

                            // A point left of mSpeed would cross the left edge this tick, so a
                            // copy is appended at x = mPointWidthSpace - (mSpeed - x): width 720,
                            // speed 10 and x 3 put it at 713. Only the size points present before
                            // the pass are checked.
                            if (mMidMidPoints.get(count).x < mSpeed){

                                // 1.新建一个点,在曲线最后动画操作
                                mPoint = new Point();
                                mPoint.y = mMidMidPoints.get(count).y;
                                //累加新增点数
                                displacement++;

                                //1、value base in line real value start index
                                mPoint.x = mMidMidPoints.get(count).x;
                                //2、set as End
                                mPoint.x = mPointWidthSpace - (mSpeed - mPoint.x);

                                //3.add
                                mMidMidPoints.add(mPoint);

                                mPoint = null;
                            }
                            count++;
                        }


                        //control mMidMidPoints REMOVE point ...
                        if (mMidMidPoints.size() > 0) {
                            // Leading points left of mSpeed are removed because their copies were
                            // appended. The loop below moves each older point left by mSpeed and
                            // skips the displacement copies at the end, so x 25 becomes 15 while a
                            // new copy stays at 713.
                            while (mMidMidPoints.get(0).x < mSpeed) {
                                mMidMidPoints.remove(0);
                            }
                        }

                        //update my point
                        for (int i = 0; i < mMidMidPoints.size()-displacement; i++) {
                            // 减左边
                            mMidMidPoints.get(i).x = mMidMidPoints.get(i).x - mSpeed;

                        }
                    }

                    // One tick per 200 ms plus working time; with the default step of 10 that is
                    // under 50 px per second.
                    postInvalidate();
                    Thread.sleep(200);

                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
