/*
 * Pages a fixed list of image views, one per page, adding each view to the pager when its page is
 * needed and removing it when the page leaves.
 */
package com.lannoria.rendara.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * The guide's pages, one image each.
 */
public class GuideAdapter extends PagerAdapter {
    private final List<ImageView> images;

    public GuideAdapter(List<ImageView> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the view itself, so a page matches its own view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so it must have been removed in destroyItem before its
        // position is shown again.
        container.addView(images.get(position));
        return images.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
