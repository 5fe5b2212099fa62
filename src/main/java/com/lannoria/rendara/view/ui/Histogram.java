/*
 * Draws a horizontal bar chart with one row per HisData, a left column of day and week text, four
 * vertical guide lines labelled along the bottom, and bars that grow from zero. setHisDatas and
 * attaching to a window rebuild currentDatas as zeroed copies. Outside edit mode, each onDraw pass
 * raises at most one row's animated value toward its target and posts another draw until every bar
 * reaches its value. onSizeChanged must run before drawing or touch handling, because it sets the
 * band sizes both rely on. A touch maps its y coordinate to a row and makes that bar glow while
 * held, and a release on the same row is reported to the listener.
 */
package com.lannoria.rendara.view.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lannoria.rendara.R;

import java.util.ArrayList;
import java.util.List;

public class Histogram extends View{

	private Paint mPaint = new Paint();
	/**
	 * Size of the plotting area left after removing the bottom label band and the left label
	 * column; set in onSizeChanged.
	 */
	private float centerHeight,centerWidth;
	/**
	 * Target values to draw; null or empty shows only the guides and the empty label.
	 */
	private List<HisData> hisDatas;
	/**柱状图颜色*/
	private int[] labelColors = new int[]{0xFF00CBBC,0xFF00BFFF,0xFF0595FF,0xFFAAC082};
	/**右边标签栏*/
	private String[] rightLabels = new String[]{"40%","60%","80%","100%"};
	
	private float leftLabelWidth = 0;
	private float leftLabelHeight = 0;
	private float leftLabelSize = 0;
	private float bottomLabelHeight = 0;
	private float bottomLabelSize = 0;
	private int leftLabelColor = 0xff666666;
	private int emptyLabelColor = -16777216;
	private int lineColor = 0xffffffff;
	private String emptyLabel = getResources().getString(R.string.no_data);
	/**
	 * Animated values, index-aligned with hisDatas; null whenever hisDatas is null or empty.
	 */
	private List<HisData> currentDatas;

	public Histogram(Context context) {
		super(context);
		init();
	}

	public Histogram(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Histogram(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public Histogram(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

    private void init()
    {
    }

	/**
	 * Multiplies by screen density and rounds to the nearest pixel, e.g. density 2.0 turns 300dp
	 * into 600.5, truncated to 600.
	 */
	protected int dip2px(float dpValue) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	/**
	 * 设置组件默认宽高（暂定300dp）
	 */
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int exceptHeight;
        int exceptWidth;
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        // Any mode other than EXACTLY, including AT_MOST, is replaced by a fixed 300dp, so a
        // parent's upper limit is not applied.
        if (widthMode != MeasureSpec.EXACTLY)
        {
            exceptWidth = dip2px(300);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(exceptWidth, MeasureSpec.EXACTLY);

        }

        if (heightMode != MeasureSpec.EXACTLY)
        {
            exceptHeight = dip2px(300);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(exceptHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	
	/**
	 * Zeroes the animated copy so the bars regrow from the left; postInvalidate lets this be
	 * called off the UI thread.
	 */
	public void setHisDatas(List<HisData> hisDatas){
		this.hisDatas = hisDatas;
		calculateCurrent();
		postInvalidate();
	}

	/**
	 * Builds one HisData with value 0 per entry, reusing the list; its size must match hisDatas
	 * because onDraw reads both with the same index.
	 */
	private void calculateCurrent() {
		if(hisDatas==null||hisDatas.size()==0){
			currentDatas = null;
		}else{
			if(currentDatas==null){
				currentDatas = new ArrayList<>();
			}else{
				currentDatas.clear();
			}
			HisData addData ;
			for (HisData hisData : hisDatas) {
				addData = new HisData();
				addData.setValue(0);
				currentDatas.add(addData);
			}
		}
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bottom band takes 1/15 of the content height and the left column 1/10 of the width,
        // e.g. 600x750 content gives bottomLabelHeight 50, centerHeight 700, leftLabelWidth 60,
        // centerWidth 540; bottom text is half the band height.
        float realWidth = getWidth() - getPaddingLeft() - getPaddingRight(),
                realHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        bottomLabelHeight = realHeight / 15;
        centerHeight = realHeight - bottomLabelHeight;

        leftLabelWidth = realWidth / 10;
        centerWidth = realWidth - leftLabelWidth;

        leftLabelSize = 1.0f * leftLabelHeight / 2;
        bottomLabelSize = bottomLabelHeight / 2;
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		if(getVisibility()!=View.VISIBLE){
			return ;
		}
		
		// A software layer lets the setShadowLayer glow on the pressed bar's path render.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		super.onDraw(canvas);
		mPaint.reset();
		mPaint.setAntiAlias(true);
		//从左开始画字
		mPaint.setColor(leftLabelColor);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(leftLabelSize);
		
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(bottomLabelSize);
		// Starts at the left edge of the plotting area and the top of the bottom label band.
		float x = getPaddingLeft()+leftLabelWidth;
		float y = getHeight()-getPaddingBottom()-bottomLabelHeight ;
		
		// The first guide sits one tenth of the width in, then three equal steps end one tenth
		// from the right, e.g. centerWidth 1000 gives guides at 100, 366.7, 633.3 and 900.
		final float add = centerWidth/10;
		float newAdd = (centerWidth-add-add)/3;
		mPaint.setStrokeWidth(1.0f);
		
		for (int i = 1; i < 5; i++) {
			mPaint.setColor(leftLabelColor);
			if(i==1){
				x = x+add;
			}else{
				x = x+newAdd;
			}
			
			// A baseline of y - ascent + descent puts the label inside the bottom band, below the
			// guide line's lower end.
			canvas.drawText(rightLabels[i-1], x, y - mPaint.ascent()+mPaint.descent(), mPaint);
			mPaint.setColor(lineColor);
			canvas.drawLine(x, y, x, getPaddingTop(), mPaint);
		}
		
		// Stopping here is required, since currentDatas is null and the bar loop reads it.
		if(hisDatas==null||hisDatas.size()==0){
			drawEmptyLabel(canvas,add);
			return;
		}
		// Counts entries whose value is null; seven or more adds the empty label, yet the bars are
		// still drawn, with null entries staying at width 0.
		int hasValueNum =0;
		for(int i=0;i<hisDatas.size();i++){
			HisData data = hisDatas.get(i);
			if(data.getValue()==null){
				hasValueNum++;
			}
		}
		
		if(hasValueNum>=7){
			drawEmptyLabel(canvas,add);
		}
		// Rows split centerHeight equally and each bar fills the middle three fifths, e.g. 700
		// over 7 entries gives 100 per row, a gap of 20 above and below, and a bar 60 tall.
		final float height = centerHeight / hisDatas.size();
		float itemHeight = (float)(height/5);
		float rectHeight = height-itemHeight-itemHeight;
		mPaint.setTextAlign(Paint.Align.CENTER);
		// refresh records whether a row advanced in this pass, and last records which row.
		boolean refresh = false;
		int last = 0;
		
		for (int i = 0; i < hisDatas.size(); i++) {
			HisData data = hisDatas.get(i);
			mPaint.setColor(leftLabelColor);
			mPaint.setTextSize(bottomLabelSize);
			x = getPaddingLeft();
			y = getPaddingTop()+i*height;
		    
			// measureText shrinks the paint's size until the text fits the left column; the day
			// baseline sits just above the row middle and the week text just below it.
			measureText(""+data.getDay(),bottomLabelSize,leftLabelWidth);
			canvas.drawText(""+data.getDay(), leftLabelWidth/2+x, y+height/2-mPaint.descent(), mPaint);
			
			measureText(data.getWeek(),bottomLabelSize,leftLabelWidth);
			canvas.drawText(data.getWeek(),leftLabelWidth/2+x, y+height/2-mPaint.ascent(), mPaint);
			x = x+leftLabelWidth;
			
			Integer dataLastValue = currentDatas.get(i).getValue();
			if(dataLastValue==null){
				dataLastValue = 0;
			}
			if(dataLastValue<0){
				dataLastValue = 0;
			}
			
			int color = labelColors[0];
			float leftWidth = 0f;
			// Piecewise map from value to bar width. 40 lands on the first line, 60, 80 and 100 on
			// the second, third and fourth, and above 100 the same slope continues. E.g. with add 100 and
			// newAdd 266.7, value 70 gives 100 + 30*266.7/20 = 500.
			if(dataLastValue <= 60){//绿色
				color = labelColors[0];
				leftWidth = dataLastValue <= 40 ? 1.0f*(dataLastValue)*add/(40) : add+1.0f*(dataLastValue-40)*newAdd/20;
			}else if(dataLastValue <= 80){//蓝色渐变
				color = labelColors[1];
				leftWidth = add+1.0f*(dataLastValue-40)*newAdd/20;
			}else if(dataLastValue <= 100){//天蓝色
				color = labelColors[2];
				leftWidth = add+newAdd+1.0f*(dataLastValue-60)*newAdd/20;
			}else {
				color = labelColors[3];
				leftWidth = add+newAdd+newAdd+1.0f*(dataLastValue-80)*newAdd/20;
			}
			
			// Caps the bar so it ends no further right than add short of the view's right padding
			// edge.
			if(leftWidth > getWidth()-getPaddingRight()-add){
				leftWidth = getWidth()-getPaddingRight()-add;
			}
			// Once a row has advanced in this pass, later rows skip their step, so outside edit
			// mode the bars grow one after another from the top.
			if(refresh&&last!=i&&!isInEditMode()){
			}else{//刷新，左边向右边画
				if(data.getValue()!=null&&dataLastValue<data.getValue()){//数值不为空且总值大于当前值，动画更新数值
					float offset = 5;
					// The step is 5, doubled to 10 below 40, and the value jumps straight to the
					// target once the gap is smaller than the step, e.g. target 47 goes 0, 10, 20,
					// 30, 40, 45, 47.
					if(dataLastValue<40){
						offset = offset*2;//新增两倍数值
					}
					if(data.getValue()-dataLastValue<offset){//直接更新为当前总值
						currentDatas.get(i).setValue(data.getValue());
					}else{//递增
						currentDatas.get(i).setValue((int)(currentDatas.get(i).getValue()+offset));
					}
					refresh = true;
					last = i;
				}
			}
			mPaint.setColor(color);
			rectF.set(x, y + itemHeight, x + leftWidth, y + itemHeight + rectHeight);
			// Only the row held since ACTION_DOWN glows, and only while the finger is over a row.
			boolean applyPressedEffect = pressing && pressedIndex == i;
			if (applyPressedEffect)
			{
				int margin = dip2px(4);
				mPaint.setShadowLayer(margin, 0, 0, color);
			}
			
			Path myPath = new Path();
            // Radius pairs for top-left, top-right, bottom-right and bottom-left corners: the
            // bar's right end is rounded by 45px and its left end stays square.
            float arr[] = { 0, 0, 45, 45, 45, 45, 0, 0 };
            myPath.addRoundRect(rectF, arr, Path.Direction.CW);
            canvas.drawPath(myPath, mPaint);
			
			//清除按下效果
			if (applyPressedEffect)
			{
				// The paint is shared, so the glow is cleared before later bars in this pass are
				// drawn.
				mPaint.setShadowLayer(0, 0, 0, Color.BLACK);
			}
		}
		
		// Draws again about every 5ms while any row grew in this pass; a pass with no growth ends
		// the animation.
		if(refresh){
			postInvalidateDelayed(5);
		}
		
		
	}

	/**
	 * 空数据提示语
	 * @param canvas
	 * @param add
	 */
	private void drawEmptyLabel(Canvas canvas, final float add) {
		// Nothing is drawn if there is no empty-state text.
		if(TextUtils.isEmpty(emptyLabel)){
			return;
		}
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Starts at one fifteenth of the smaller plotting dimension, shrinks to fit half the
		// plotting width, and centers the text between the left column and the last guide,
		// vertically on the plot's middle.
		mPaint.setTextSize(Math.min(centerWidth ,centerHeight)/15) ;
		measureText(emptyLabel, mPaint.getTextSize(), centerWidth/2);
		mPaint.setColor(emptyLabelColor);
		canvas.drawText(emptyLabel, 
				getPaddingLeft()+leftLabelWidth+(centerWidth-add)/2, 
				getPaddingTop()+centerHeight/2 - mPaint.ascent()/2-mPaint.descent()/2, 
				mPaint);
	}
	
	/**
	 * Sets the size on mPaint and lowers it by 1 until the text fits maxLength or the size reaches
	 * 5. Callers here use the size left on the paint, not the returned value.
	 */
	private float measureText(String text,float size,float maxLength){
		mPaint.setTextSize(size);
		while(mPaint.measureText(text)>maxLength){
			if(size>5){
				size--;
			}else{
				break;
			}
			mPaint.setTextSize(size);
		}
		return size;
	}
	
	/**
	 * Called on attach, so the bars regrow from zero each time the view joins a window.
	 */
	private void resetAnimation() {
		calculateCurrent();
		invalidate();
        
	}

	@Override
	protected void onAttachedToWindow()
	{
	    super.onAttachedToWindow();
	    resetAnimation();
	}
	@Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
    }

	
	
	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
	    super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * Marks that no row is pressed.
	 */
	private final int INVALID_INDEX = -1;
	/**
	 * Row under the finger at ACTION_DOWN; pressing tells whether the finger is currently over any
	 * row.
	 */
	private int pressedIndex = -1;
    private boolean pressing = false;
    private OnHistogramItemClickListener onHistogramItemClickListener = null;
    private float touchX;
    private float touchY;
    /**
     * Shared bar rectangle, reset for each row in onDraw.
     */
    RectF rectF=new RectF( );
    
    public OnHistogramItemClickListener getOnHistogramItemClickListener()
    {
        return onHistogramItemClickListener;
    }
	
    public void setOnHistogramItemClickListener(OnHistogramItemClickListener onHistogramItemClickListener)
    {
        this.onHistogramItemClickListener = onHistogramItemClickListener;
    }
    
	@Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Without a listener there is no highlight and no click handling.
        if (getOnHistogramItemClickListener() == null)
        {
            Log.d("View", "getOnHistogramItemClickListener()==null!");
            return super.onTouchEvent(event);
        }

        final List<HisData> yearDatas = hisDatas;
        
        if (hisDatas == null || hisDatas.isEmpty()){
        	Log.d("View", "hisDatas==null or hisDatas is empty!");
        	return super.onTouchEvent(event);
        }
        
        final int SIZE = yearDatas.size();
        touchX = event.getX();
        touchY = event.getY();
        
        Log.d("View", "onTouchEvent,SIZE=" + SIZE+", x="+touchX+", y="+touchY);
        
        
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a touch outside the rows means this view gets no further
                // events from that gesture.
                pressedIndex = calculatePressedIndex(touchX, touchY, SIZE);
                pressing = isPressedIndexValid(pressedIndex, SIZE);
                if (pressing)
                {
                    invalidate();
                }
                Log.d("View", "MotionEvent.ACTION_DOWN! pressing="+pressing+", pressedIndex="+pressedIndex);
                return pressing;
            case MotionEvent.ACTION_UP:
            	// The click fires only if the release lands on the same row as the press.
            	int indexTemp = calculatePressedIndex(touchX, touchY, SIZE);
            	pressing = isPressedIndexValid(indexTemp, SIZE);
            	if(pressing&&indexTemp==pressedIndex ){
            		 Log.d("View", "Do Click! pressing="+pressing+", pressedIndex="+pressedIndex);
            		 if(getOnHistogramItemClickListener()!=null){
                     	getOnHistogramItemClickListener().OnHistogramItemClick(yearDatas.get(indexTemp));
                     }
            	}
            	
                Log.d("View", "MotionEvent.ACTION_UP! pressing="+pressing+", pressedIndex="+pressedIndex);
                
                pressing = false;
                pressedIndex = INVALID_INDEX;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
            	// A move with no pressed row is ignored.
            	if(pressedIndex==INVALID_INDEX){
            		Log.d("View", "MotionEvent.ACTION_MOVE cancel! pressing="+pressing+", pressedIndex="+pressedIndex);
            		return false;
            	}
            	// pressedIndex stays the row from ACTION_DOWN; pressing only follows whether the
            	// finger is still over any row, so the glow stays on the first row.
            	indexTemp = calculatePressedIndex(touchX, touchY, SIZE);
            	pressing = isPressedIndexValid(indexTemp, SIZE);
                invalidate();
                Log.d("View", "MotionEvent.ACTION_MOVE! pressing="+pressing+", pressedIndex="+pressedIndex);
                return true;
            case MotionEvent.ACTION_CANCEL:
                Log.d("View", "MotionEvent.ACTION_CANCEL! pressing="+pressing+", pressedIndex="+pressedIndex);
                pressedIndex = INVALID_INDEX;
                pressing = false;
                invalidate();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The hit area spans from the left padding to add short of the right edge, and from the top
     * padding to the bottom label band. The row is floor(offset * SIZE / span), e.g. span 700,
     * SIZE 7 and an offset of 250 give row 2. A touch exactly on the bottom edge yields SIZE,
     * which isPressedIndexValid rejects.
     */
    private int calculatePressedIndex(final float X, final float Y, final int SIZE)
    {
    	final float add = centerWidth/10;
        final float _left = getPaddingLeft();
        final float _right = getWidth() - add - getPaddingRight();
        final float _top = getPaddingTop();
        final float _bottom = getHeight() - getPaddingBottom()-bottomLabelHeight;
        final float _Y = _bottom - _top;

        if (_Y <= 0 || X < _left || X > _right || Y < _top || Y > _bottom)
        {
        	return INVALID_INDEX;
        }

        final float _y = Y - _top;
        int  index = (int)(_y * SIZE / _Y);

        return index;
    }

    private boolean isPressedIndexValid(final int index, final int SIZE)
    {
    	if(index>=0&&index<SIZE){
    		return true;
        }else{
        	return false;
        }
    }

	public interface OnHistogramItemClickListener{
		public  void OnHistogramItemClick(HisData data);
	}
	
}
