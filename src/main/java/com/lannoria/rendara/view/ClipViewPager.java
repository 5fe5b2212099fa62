package com.lannoria.rendara.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * The home carousel: its neighbours show beside the current page (the parent does not clip
 * them), and a tap on a neighbour makes it the current page.
 */
public class ClipViewPager extends ViewPager {
    private float downX;
    private final int touchSlop;

    public ClipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - downX) < touchSlop
                && getAdapter() != null) {
            int page = (int) Math.floor((ev.getX() + getScrollX()) / (getWidth() + getPageMargin()));
            if (page != getCurrentItem() && page >= 0 && page < getAdapter().getCount()) {
                setCurrentItem(page);
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
