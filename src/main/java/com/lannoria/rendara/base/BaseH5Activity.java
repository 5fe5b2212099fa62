/*
 * Builds a screen of a title view, a WebView and a back view from activity_h5, then waits for a
 * subclass or caller to hand it a page through loadUrl; tapping the back view finishes the screen
 * through IntentUtils.
 */
package com.lannoria.rendara.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lannoria.rendara.R;
import com.lannoria.rendara.utils.IntentUtils;

/**
 * A web page under a title bar with a back button.
 */
public class BaseH5Activity extends BaseActivity implements View.OnClickListener {
    protected TextView tvTitle;
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.web_view);
        // Scripts on loaded pages run only with this turned on.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        findViewById(R.id.iv_break).setOnClickListener(this);
    }

    public void loadUrl(String url) {
        // A null or empty url leaves the current page in place.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_break) {
            IntentUtils.finish(this);
        }
    }
}
