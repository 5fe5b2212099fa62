/*
 * A plain TextView subclass that adds nothing beyond the two-argument constructor used when
 * inflating from a layout.
 */
package com.lannoria.rendara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The report's large score figure.
 */
public class MyTextView extends TextView {

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
