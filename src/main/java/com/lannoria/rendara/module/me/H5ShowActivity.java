package com.lannoria.rendara.module.me;

import android.os.Bundle;

import com.lannoria.rendara.base.BaseH5Activity;

/**
 * A web page named by the extras "name" (title) and "url".
 */
public class H5ShowActivity extends BaseH5Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText(getIntent().getStringExtra("name"));
        loadUrl(getIntent().getStringExtra("url"));
    }
}
