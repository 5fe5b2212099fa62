/*
 * Shows the landing layout and wires its two buttons. Login opens LoginActivity with no extras.
 * Register opens InputPhoneActivity with the boolean extra isRegister set to true.
 */
package com.lannoria.rendara.module.activity;

import android.os.Bundle;
import android.view.View;

import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.module.login.InputPhoneActivity;
import com.lannoria.rendara.module.login.LoginActivity;
import com.lannoria.rendara.utils.IntentUtils;

/**
 * Landing screen: log in or register.
 */
public class FirstActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The switch has no default, so clicks from any view other than the two wired ones do
        // nothing.
        switch (v.getId()) {
            case R.id.tv_login:
                IntentUtils.startActivity(this, LoginActivity.class);
                break;
            case R.id.tv_register:
                Bundle bundle = new Bundle();
                bundle.putBoolean("isRegister", true);
                IntentUtils.startActivity(this, InputPhoneActivity.class, bundle);
                break;
        }
    }
}
