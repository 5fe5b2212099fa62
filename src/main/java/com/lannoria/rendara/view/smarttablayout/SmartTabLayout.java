/*
 * Fills a horizontal strip with one text tab per pager page, titled by the pager's adapter.
 * Tapping a tab sets the pager's page, and every page change recolours the tabs and scrolls the
 * chosen tab toward the centre. setViewPager needs the pager's adapter to be set already, and it
 * reads the page count once, so the tabs do not change when the adapter's data changes later.
 */
package com.lannoria.rendara.view.smarttablayout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of the pager's page titles; tapping a title shows its page, and the title of the page
 * shown is marked and scrolled into view.
 */
public class SmartTabLayout extends HorizontalScrollView {
    private final LinearLayout strip;

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(final ViewPager pager) {
        // Old tabs are removed so that a repeated call does not add its tabs after them.
        strip.removeAllViews();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            // Copied into a final local so that each tab's listener captures its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            strip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Marks the starting page, since onPageSelected fires only on later page changes.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            tab.setSelected(i == position);
            // Tabs that are not selected are white at alpha 0x99, about 60% opacity.
            tab.setTextColor(i == position ? Color.WHITE : 0x99ffffff);
        }
        // getChildAt returns null for a position beyond the last tab, so no scroll happens in that
        // case.
        View tab = strip.getChildAt(position);
        if (tab != null) {
            // Scrolls so the tab's centre meets the bar's centre: a tab at left 400 with width 100
            // in a 300-wide bar gives 400 - (300 - 100) / 2 = 300. The scroll view keeps the
            // scroll within its range, so the first and last tabs stop at the edges.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }
}
