/*
 * Builds a choice overlay rather than a Dialog: a translucent frame added over the activity's
 * content, holding a white column of text rows. For Alert the column is centred and 280 dp wide;
 * for ActionSheet it is full width at the bottom. show adds the overlay and plays an entering
 * animation chosen by gravity. A tap on a button reports the button's position to the listener,
 * then dismiss plays the leaving animation, removes the overlay once that animation has run, and
 * calls the dismiss listener. The context must be an Activity, because show casts it to one.
 */
package com.lannoria.rendara.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoria.rendara.utils.AlertAnimateUtil;

/**
 * A choice laid over the screen: centred (Alert) or at the bottom (ActionSheet). Buttons report
 * their position: the destructive ones 0.., the others after them, cancel -1.
 */
public class AlertView {
    public enum Style {
        ActionSheet, Alert
    }

    private final Context context;
    private final FrameLayout overlay;
    private final LinearLayout content;
    private final int gravity;
    private final OnItemClickListener onItemClickListener;
    private OnDismissListener onDismissListener;
    /**
     * This is true while the leaving animation runs, so that further dismiss calls, such as from a
     * quick second tap, start nothing.
     */
    private boolean dismissing;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.gravity = style == Style.Alert ? Gravity.CENTER : Gravity.BOTTOM;
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        overlay = new FrameLayout(context);
        overlay.setBackgroundColor(0x66000000);
        // Making the overlay clickable consumes touches on the dim area so they do not reach the
        // screen below; a tap there does not dismiss the overlay.
        overlay.setClickable(true);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                style == Style.Alert ? (int) (280 * density) : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        overlay.addView(content, params);

        // Title and message pass -2, so they are plain text with no click action.
        if (title != null) addText(title, 18, Color.BLACK, padding, -2);
        if (msg != null) addText(msg, 15, Color.DKGRAY, padding, -2);
        // Destructive rows are numbered first and the other rows continue the count. With two
        // destructive rows and one other, the positions are 0, 1 and 2, and cancel is -1.
        int position = 0;
        if (destructive != null) {
            for (String text : destructive) addText(text, 17, Color.RED, padding, position++);
        }
        if (others != null) {
            for (String text : others) addText(text, 17, 0xff007aff, padding, position++);
        }
        if (cancel != null) addText(cancel, 17, Color.GRAY, padding, -1);
    }

    /**
     * A text row; position -2 is not a button.
     */
    private void addText(String text, int sizeSp, int color, int padding, final int position) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        if (position != -2) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener hears about the tap first, then the overlay is dismissed
                    // whatever the listener did.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(AlertView.this, position);
                    }
                    dismiss();
                }
            });
        }
        content.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public AlertView setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public void show() {
        // The cast requires an Activity context. The overlay is added to the content frame with
        // full size, so it covers the whole layout of the activity.
        ViewGroup root = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        root.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        content.startAnimation(AnimationUtils.loadAnimation(context, AlertAnimateUtil.getAnimationResource(gravity, true)));
    }

    public boolean isShowing() {
        return overlay.getParent() != null;
    }

    public void dismiss() {
        // Returns at once while the overlay is already leaving or not attached, so repeated calls
        // start only one leaving animation.
        if (dismissing || !isShowing()) {
            return;
        }
        dismissing = true;
        Animation out = AnimationUtils.loadAnimation(context, AlertAnimateUtil.getAnimationResource(gravity, false));
        content.startAnimation(out);
        // Removal waits for the animation's duration rather than an end listener. Until it runs,
        // the overlay stays attached and keeps taking touches.
        overlay.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) overlay.getParent()).removeView(overlay);
                dismissing = false;
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(AlertView.this);
                }
            }
        }, out.getDuration());
    }
}
