/*
 * Maps a dialog gravity and direction to an animation resource: bottom slides, center fades.
 */
package com.lannoria.rendara.utils;

import android.view.Gravity;

import com.lannoria.rendara.R;

public class AlertAnimateUtil {
    private static final int INVALID = -1;
    public static int getAnimationResource(int gravity,boolean isInAnimation){
        int animationResource = INVALID;
        // Only an exact BOTTOM or CENTER matches; anything else, such as BOTTOM|CENTER_HORIZONTAL,
        // returns INVALID (-1).
        switch (gravity) {
            case Gravity.BOTTOM:
                animationResource = isInAnimation ? R.anim.slide_in_bottom:R.anim.slide_out_bottom;
                break;
            case Gravity.CENTER:
                animationResource = isInAnimation ? R.anim.fade_in_center:R.anim.fade_out_center;
                break;
        }
        return animationResource;
    }
}
