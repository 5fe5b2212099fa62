/*
 * First screen of the Wi-Fi setup flow. It takes a device id from its intent and passes it to
 * WifiMainActivity when the next button is tapped. The other option finishes the tracked
 * activities and opens HomeActivity.
 */
package com.lannoria.rendara.module.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.module.activity.HomeActivity;
import com.lannoria.rendara.utils.ActManager;
import com.lannoria.rendara.utils.IntentUtils;

public class WifiInterActivity extends BaseActivity {
    String deviceid = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifiinter);
        // The id arrives as "deviceId" and is passed on as "deviceid". It is null when the extra
        // is absent.
        deviceid = getIntent().getStringExtra("deviceId");
        initView();
    }

    /**
     *
     * 控件 响应事件
     */
    private void initView() {
        findViewById(R.id.btn_wifiinter_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id goes on under the lowercase key, and a null id is forwarded as is.
                startActivity(new Intent(getApplicationContext(), WifiMainActivity.class).putExtra("deviceid",deviceid));
            }
        });

        findViewById(R.id.tv_wifiinter_nothing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActManager.getAppManager().finishAllActivity();
                IntentUtils.startActivity(WifiInterActivity.this, HomeActivity.class);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super, so the base class's default key
        // handling never runs on this screen.
        return false;
    }
}
