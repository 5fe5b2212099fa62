/*
 * Animates a curve that scrolls left. A worker thread copies points from MyApplication's
 * mBreathList, moves them mSpeed pixels every 200 ms and wraps points leaving the left edge to the
 * right end, while onDraw strokes them as one white polyline. The point list is shared by the
 * worker, stopDraw's clearing thread and the UI thread, each under synchronized on mMidMidPoints.
 * setSpeed starts the worker on its first call and changes the step after that; stopDraw ends the
 * loop and clears the curve.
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

public class BreatheView extends View implements Runnable {
	
	
	private Paint mPaint;

	/**
	 * Working copies of source points: x in pixels, y in dp, converted at draw time.
	 */
	private List<Point> mMidMidPoints = new ArrayList<Point>();


	private Path mPath = new Path();

	private int mPointWidthSpace;
	
	/**
	 * Pixels moved per tick, and also the x below which a point wraps to the right end.
	 */
	private volatile int mSpeed = 10;
	/**
	 * Only the thread stored here keeps looping; one that sees another value here exits.
	 */
	private volatile Thread worker;
	private int smallRadius = 0;
	private volatile boolean isRunning = false;
	private volatile boolean isStop = false;


	/**曲线纵向偏移*/
	private int mHeight;

	private Point mPoint;

	public BreatheView(Context context) {
		this(context, null);
	}

	public BreatheView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BreatheView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		smallRadius = DpToPxUtils.dip2px(getContext(), 2);// 线宽
		mPaint = new Paint();
		mPaint.setAntiAlias(true);// 防锯齿
		mPaint.setDither(true);

		mPaint.setColor(Color.WHITE);// 画笔的颜色
		mPaint.setStyle(Paint.Style.STROKE);// 画笔的风格
		mPaint.setStrokeWidth(smallRadius);// 笔的粗细

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The x of the last mBreathList entry is the span of the curve and the x where wrapped
		// points land; the list must be non-empty here.
		mPointWidthSpace = MyApplication.getInstance().mBreathList.get(MyApplication.getInstance().mBreathList.size() - 1).x;
		// Point y 0 is drawn 32.5 dp above the view's vertical middle.
		mHeight = h / 2 - DpToPxUtils.dip2px(getContext(), 32.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.translate(0, mHeight);
		mPath.reset();
// 绘制呼吸曲线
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
	 * The first call only starts the worker and keeps the default step of 10. Calls made before
	 * the first load ends return in startDraw, so the step changes only once isRunning is true.
	 */
	public void setSpeed(int speed) {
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
		// Clearing both flags ends the worker loop at its next check and makes the next start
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
			while (isStop && worker == Thread.currentThread()) {

				if (!isRunning) {
					// 首次启动：载入初始曲线点
					synchronized (mMidMidPoints) {
						// Copies source points in order until the first whose x is not below
						// mPointWidthSpace; copying leaves the shared source points unmoved.
						while (MyApplication.getInstance().mBreathList.get(mMidMidPoints.size()).x < mPointWidthSpace) {
							Point mPoint = new Point(MyApplication.getInstance().mBreathList.get(mMidMidPoints.size()));
							mMidMidPoints.add(mPoint);
						}
					}
					postInvalidate();
					// Set only after the load, so only later passes move points.
					isRunning = true;
					Thread.sleep(100);
				} else {

					synchronized (mMidMidPoints) {
						int size = mMidMidPoints.size();
						int displacement = 0;
						int count = 0;
						while (count <size){
							// A point left of mSpeed gets a copy wrapped to x = mPointWidthSpace -
							// (mSpeed - x): span 600, speed 10 and x 4 give 594.
							if (mMidMidPoints.get(count).x < mSpeed){
								//加一个点,在曲线最后动一次
								mPoint = new Point();
								mPoint.y = mMidMidPoints.get(count).y;
								displacement++;

								//movenext&update
								mPoint.x = mMidMidPoints.get(count).x;
								mPoint.x = mPointWidthSpace - (mSpeed - mPoint.x);

								//add
								mMidMidPoints.add(mPoint);

								mPoint = null;
							}
							count++;
						}

						//control mMidMidPoints REMOVE point ...
						if (mMidMidPoints.size() > 0) {
							// Leading points left of mSpeed are dropped because their wrapped
							// copies replace them. The loop below then moves each older point left
							// by mSpeed and skips the displacement copies at the end.
							while (mMidMidPoints.get(0).x < mSpeed) {
								mMidMidPoints.remove(0);
							}
						}



						//update my point
						for (int i = 0; i < mMidMidPoints.size()-displacement; i++) {
							// 减左边,移动
							mMidMidPoints.get(i).x = mMidMidPoints.get(i).x - mSpeed;
						}
					}

					postInvalidate();
					Thread.sleep(200);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
