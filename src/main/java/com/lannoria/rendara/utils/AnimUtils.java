/*
 * Builds endless animations around a view's centre. One is a linear one-second full turn, returned
 * for the caller to start. The other two are scale pulses started at once on the given view. Both
 * pulses come from pulse, which grows the view to the factor over duration and, in reverse mode,
 * shrinks it back over the same time.
 */
package com.lannoria.rendara.utils;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class AnimUtils {

    /**
     * One turn a second around the view's centre, without end.
     */
    public static RotateAnimation getRotateAnimation() {
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        return rotate;
    }

    /**
     * A heartbeat: a quick swell and back, repeated.
     */
    public static void addAnimation(ImageView view) {
        // Example: up to 1.2 in 400 ms and back in 400 ms, one beat every 0.8 s.
        view.startAnimation(pulse(1.2f, 400));
    }

    /**
     * A breath: a slow swell and back, repeated.
     */
    public static void breatheAnimation(ImageView view) {
        // Example: up to 1.15 in 2 s and back in 2 s, one breath every 4 s.
        view.startAnimation(pulse(1.15f, 2000));
    }

    private static ScaleAnimation pulse(float scale, long duration) {
        ScaleAnimation animation = new ScaleAnimation(1f, scale, 1f, scale, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }
}
