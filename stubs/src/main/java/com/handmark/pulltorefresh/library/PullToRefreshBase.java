/*
 * Stand-in for the pull-to-refresh library, which no package registry serves: only the members
 * the app calls, written from its callers. A layout with a status line above the refreshable
 * view; pulling the view down from its top past a threshold starts a refresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView header;
    private final int threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY = -1;
    private boolean built;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, threshold / 4, 0, threshold / 4);
        // The header is a single fixed text line that appears only while refreshing, and the view
        // does not follow the finger during a pull, unlike the library, whose header tracks the
        // pull and switches between pull, release and refreshing labels.
        header.setText("Refreshing…");
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        built = true;
    }

    /**
     * Children given in a layout go into the refreshable view.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (built) {
            ((ViewGroup) refreshableView).addView(child, params);
        } else {
            super.addView(child, index, params);
        }
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the refreshable view shows its first content at the top.
     */
    protected boolean isReadyForPull() {
        return !refreshableView.canScrollVertically(-1);
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /**
     * Shows the refreshing state; the listener is not called.
     */
    public void setRefreshing() {
        refreshing = true;
        header.setVisibility(VISIBLE);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = isReadyForPull() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                return downY >= 0 && event.getY() - downY > threshold / 6f;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                boolean pulled = downY >= 0 && event.getY() - downY > threshold;
                downY = -1;
                // Only pulling down is handled here: in PULL_FROM_END and BOTH modes a pull up
                // never reaches onPullUpToRefresh, unlike the library, which also refreshes when
                // the view is pulled up from its end.
                if (pulled && !refreshing && mode != Mode.DISABLED && mode != Mode.PULL_FROM_END) {
                    setRefreshing();
                    if (listener != null) {
                        listener.onPullDownToRefresh(this);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                return true;
        }
        return true;
    }
}
