/*
 * Draws five rows from a WheelAdapter around currentItem, the middle one highlighted, and turns
 * touch drags into whole-item changes of currentItem. setCurrentItem is the one place the index
 * changes: it wraps in cyclic mode, clamps otherwise, and notifies the change listeners. Scroll
 * listeners hear only when a touch starts and ends. An adapter must be set before items show or
 * the index can move.
 */
package com.lannoria.rendara.view.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: the chosen item in the middle with its neighbours above and below; dragging
 * up or down turns it an item at a time.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private float lastY;
    private float dragged;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // A shorter new list pulls the index back to its last item, so the index never points past
        // the end.
        if (currentItem >= adapter.getItemsCount()) {
            setCurrentItem(adapter.getItemsCount() - 1);
        }
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // With no adapter, or an empty one, the call does nothing and the index keeps its old
        // value.
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // The second modulo turns negative remainders positive; for example, -1 with 12 items
            // gives 11, so dragging past the first month shows December.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        // Listeners fire only on a real change and receive the old and new index.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private float itemHeight() {
        return getHeight() / (float) VISIBLE_ITEMS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows of 40 dp each; at a density of 2 that is 400 px, which resolveSize
        // shrinks to fit the parent's limit.
        int height = (int) (VISIBLE_ITEMS * 40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        float itemHeight = itemHeight();
        paint.setTextSize(itemHeight * 0.45f);
        int count = adapter.getItemsCount();
        // Rows run from -2 to 2 around the chosen item; without wrapping, indexes before the first
        // or after the last item get no text from the adapter and leave their row blank.
        for (int row = -VISIBLE_ITEMS / 2; row <= VISIBLE_ITEMS / 2; row++) {
            int index = currentItem + row;
            if (cyclic && count > 0) {
                index = ((index % count) + count) % count;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            paint.setColor(row == 0 ? Color.BLACK : Color.GRAY);
            // Row -2 lands in slot 0 at the top; the baseline sits 65% down its slot so the text,
            // 45% of the slot high, looks centred.
            float y = (row + VISIBLE_ITEMS / 2) * itemHeight + itemHeight * 0.65f;
            canvas.drawText(text, getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = 0;
                for (OnWheelScrollListener listener : scrollingListeners) listener.onScrollingStarted(this);
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up makes the drag positive, which brings the next, higher index
                // into the middle.
                dragged += lastY - event.getY();
                lastY = event.getY();
                // Only whole item heights count, and the rest stays in dragged; for example, with
                // 80 px items a 200 px drag moves two items and keeps 40 px.
                int steps = (int) (dragged / itemHeight());
                if (steps != 0) {
                    dragged -= steps * itemHeight();
                    setCurrentItem(currentItem + steps);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                for (OnWheelScrollListener listener : scrollingListeners) listener.onScrollingFinished(this);
                break;
        }
        // Returning true claims the whole gesture, so the MOVE and UP events keep coming to this
        // view.
        return true;
    }
}
