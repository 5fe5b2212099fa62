/*
 * Tilts, fades and scales ViewPager pages around their bottom centre according to each page's
 * offset from the centre.
 */
package com.lannoria.rendara.view.adapter;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class ScalePageTransformer implements ViewPager.PageTransformer {

    public static final float MAX_SCALE = 1.2f;
    public static final float MIN_SCALE = 0.95f;
    private static final float ROT_MAX = 8.0f;
    private float mRot;

    @Override
    public void transformPage(View page, float position) {
        // Rotation uses the offset before clamping, so pages further than one width away tilt
        // further: -2 gives -16 degrees. Only alpha and scale use the value clamped to -1..1.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            mRot = (ROT_MAX * position);
            position =-1;
            ViewHelper.setRotation(page, mRot);
        } else if (position > 1) { // (1,+Infinity]
            // This page is way off-screen to the right.
            mRot = (ROT_MAX * position);
            position =1;
            ViewHelper.setRotation(page, mRot);
        }else{
            mRot = (ROT_MAX * position);
            ViewHelper.setRotation(page, mRot);
        }
        ViewHelper.setPivotX(page, page.getMeasuredWidth() * 0.5f);
        // Bottom
        ViewHelper.setPivotY(page, page.getMeasuredHeight());
        // Alpha is 1.5 minus the distance from the centre, giving 1.5 at the centre and 0.5 one
        // page away.
        ViewHelper.setAlpha(page, position < 0 ? 1 + position+0.5f : 1 - position+0.5f);

        float scale = position < 0 ? (1 + position) : (1 - position);

        float slope = (MAX_SCALE - MIN_SCALE);
        // Maps distance 0 to 1.2 and distance 1 to 0.95; half a page away gives 0.95 + 0.5 * 0.25
        // = 1.075.
        scale = MIN_SCALE + scale * slope;
        page.setScaleX(scale);
        page.setScaleY(scale);
        if (Build.VERSION.SDK_INT < 19) {
            page.getParent().requestLayout();
        }
    }

}
