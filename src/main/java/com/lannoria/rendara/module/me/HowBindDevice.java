/*
 * Shows the bind-device guide in the shared web view screen with a fixed title and
 * HttpBaseUrl.BINDDEVICE_URL; its loadUrl override only passes the address to the base class.
 */
package com.lannoria.rendara.module.me;

import android.os.Bundle;

import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseH5Activity;
import com.lannoria.rendara.http.url.HttpBaseUrl;

public class HowBindDevice extends BaseH5Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText(getString(R.string.howbinddevice));

        loadUrl(HttpBaseUrl.BINDDEVICE_URL);
    }

    @Override
    public void loadUrl(String url){
        super.loadUrl(url);
    }
}
