/*
 * Reads the display height in pixels from the activity's current display metrics on every call;
 * nothing is cached.
 */
package com.lannoria.rendara.view.time;

import android.app.Activity;

/**
 * The screen's size in pixels.
 */
public class ScreenInfo {
    private final Activity activity;

    public ScreenInfo(Activity activity) {
        this.activity = activity;
    }

    public int getHeight() {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
