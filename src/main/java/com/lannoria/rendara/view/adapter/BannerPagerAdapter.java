package com.lannoria.rendara.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * An endless banner: position p shows image p modulo the number of images.
 */
public class BannerPagerAdapter extends PagerAdapter {
    private final ArrayList<ImageView> images;

    public BannerPagerAdapter(Context context, ArrayList<ImageView> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = images.get(position % images.size());
        if (image.getParent() != null) {
            ((ViewGroup) image.getParent()).removeView(image);
        }
        container.addView(image);
        return image;
    }

    /**
     * Nothing to do: the same image may already stand at another position.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
