/*
 * Subclass of BaseActivity that adds no behaviour of its own; screens extending it get
 * BaseActivity's setup unchanged.
 */
package com.lannoria.rendara.base;

import android.os.Bundle;

public class BaseCameraActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
