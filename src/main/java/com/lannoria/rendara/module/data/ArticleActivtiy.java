/*
 * Opens an article in the inherited web view by appending the extra aid, as is, to ARTICLE_URL; a
 * missing extra appends the text null.
 */
package com.lannoria.rendara.module.data;

import android.os.Bundle;

import com.lannoria.rendara.base.BaseH5Activity;
import com.lannoria.rendara.http.url.HttpBaseUrl;

/**
 * The banner's article, by the extra "aid".
 */
public class ArticleActivtiy extends BaseH5Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(HttpBaseUrl.ARTICLE_URL + getIntent().getStringExtra("aid"));
    }
}
