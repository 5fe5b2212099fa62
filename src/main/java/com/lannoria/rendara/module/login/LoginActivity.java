/*
 * Signs a user in with country code, phone number and password, then routes to the home screen or
 * to device setup. The parameterless login() validates the fields and the overload builds and
 * sends the request. On a "0" reply the callback parses the user with Gson, replaces the whole
 * local user table with that one row, resets UserManager and posts GOTO_NEXT. The handler reads
 * the stored user back through UserManager, picks the next screen by whether a device is bound,
 * and finishes the tracked activities.
 */
package com.lannoria.rendara.module.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendara.greendao.UserTable;
import com.google.gson.Gson;
import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.bean.UserBean;
import com.lannoria.rendara.config.Constants;
import com.lannoria.rendara.http.OkHttpClientManager;
import com.lannoria.rendara.http.UserManager;
import com.lannoria.rendara.http.url.UserMethod;
import com.lannoria.rendara.http.url.HttpBaseUrl;
import com.lannoria.rendara.module.activity.HomeActivity;
import com.lannoria.rendara.module.device.AddDeviceActivity;
import com.lannoria.rendara.utils.ActManager;
import com.lannoria.rendara.utils.IntentUtils;
import com.lannoria.rendara.utils.Logger;
import com.lannoria.rendara.utils.ToastUtils;
import com.lannoria.rendara.utils.ToolsUtils;
import com.lannoria.rendara.utils.UtilSharedPreference;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private final String TAG = "LoginActivity";
    private TextView tvCountry;
    private EditText etPhone;
    private EditText etPassword;
    private TextView tvForgetPassword;
    private TextView tvLogin;
    private ImageView ivBreak;
    private TextView tvTitle;
    /**
     * Filled in by the GOTO_NEXT handler from UserManager after the new row has been stored.
     */
    private UserTable userDto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        assignViews();
    }

    private void assignViews() {
        tvCountry = (TextView) findViewById(R.id.tv_country);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etPassword = (EditText) findViewById(R.id.et_password);
        tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        ivBreak = (ImageView) findViewById(R.id.iv_break);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        ivBreak.setOnClickListener(this);
        tvCountry.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        etPhone.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_country:
                // The picked code comes back through onActivityResult, which rewrites the country
                // label.
                IntentUtils.startActivityForResult(this, CountryListActivity.class, Constants.REQUEST_COUNTRY_CODE);
                break;
            case R.id.tv_forget_password:
                Bundle bundle = new Bundle();
                // Opens the phone entry screen in password-reset mode.
                bundle.putBoolean("isRegister", false);
                IntentUtils.startActivity(this, InputPhoneActivity.class, bundle);
                break;
            case R.id.tv_login:
                login();
                break;
            case R.id.iv_break:
                IntentUtils.finish(this);
                break;

        }
    }

    /**
     * 登录操作
     */
    private void login() {
        String countryCode = tvCountry.getText().toString().trim();
        // Removes the leading "+" from the label, so "+86" gives "86"; the label must be non-empty
        // for substring to succeed.
        countryCode = countryCode.substring(1,countryCode.length());
        String phoneNumber = etPhone.getText().toString().trim();
        String pwd = etPassword.getText().toString().trim();
        // The phone number is checked first, so with both fields empty only the phone message is
        // shown.
        if(TextUtils.isEmpty(phoneNumber)){
            ToastUtils.showMessage(this,getResources().getString(R.string.phone_not_null));
        }else if(TextUtils.isEmpty(pwd)){
            ToastUtils.showMessage(this,getResources().getString(R.string.pwd_not_null));
        }else {
            login(countryCode, phoneNumber, pwd);
        }
    }

    /**
     * @param countryCode
     * @param phoneNumber
     * @param pwd
     */
    private void login(String countryCode,String phoneNumber, String pwd){
        JSONObject json = new JSONObject();
        try {
            json.accumulate("countryCode", countryCode);
            json.accumulate("loginName", phoneNumber);
            json.accumulate("password", pwd);
            // The push token is read from shared preferences under "deviceToken", with null as the
            // default when none was stored; pushType and type are fixed strings.
            json.accumulate("pushToken", UtilSharedPreference.getStringValue(getApplicationContext(),"deviceToken",null));
            json.accumulate("pushType", "umeng");
            json.accumulate("type", "phone");

            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.LOGIN.getValue(),
                    new OkHttpClientManager.StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Log.e("Call", "response:" + e.getMessage());
                            ToastUtils.showMessage(LoginActivity.this,getString(R.string.net_bad));
                        }

                        @Override
                        public void onResponse(String response) {
                            Logger.e(TAG,"response:" + response);
                            Log.e("Call", "response:" + response);
                            // Only "0" is acted on; for any other returnCode nothing happens and
                            // no message is shown.
                            String returnCode = ToolsUtils.getReturnCode(response);
                            if("0".equals(returnCode)){
                                Gson gson = new Gson();
                                UserBean userBean = gson.fromJson(response, UserBean.class);
                                UserTable userTable = userBean.getMesssageBody();
                                // Clearing before the insert leaves the table holding only this
                                // user, which the handler's non-empty check then finds.
                                if (getUserTableDao().queryBuilder().build().list().size() != 0) {
                                    getUserTableDao().deleteAll();
                                }
                                getUserTableDao().insert(userTable);
                                // Reset here, before GOTO_NEXT is posted, so the handler's
                                // getInstance call happens after the new row is in the table.
                                UserManager.getInstance(LoginActivity.this).setInstanceNull();//动态修改userDto
                                mHandler.sendEmptyMessage(GOTO_NEXT);
                            }

                        }
                    }, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private final int GOTO_NEXT = 1;
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case GOTO_NEXT:

                    // If the table is empty after all, only a log line is written and the screen
                    // stays where it is.
                    if (getUserTableDao().queryBuilder().build().list().size() > 0) {
                        userDto = UserManager.getInstance(LoginActivity.this).getUserDto();
                        // Users with a bound device go to the home screen; the others go to device
                        // setup with isSkip true and changeBind false.
                        if (userDto.getHasDeviceBound()) {
                            IntentUtils.startActivity(LoginActivity.this,HomeActivity.class);
                        }else {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isSkip",true);
                            bundle.putBoolean("changeBind", false);//未切换绑定
                            IntentUtils.startActivity(LoginActivity.this, AddDeviceActivity.class,bundle);
                        }
                        // Called after the next screen has been started, so that screen is already
                        // requested before finishAllActivity runs.
                        ActManager.getAppManager().finishAllActivity();
                    }else {
                        Logger.e(TAG,"数据库有问题");
                    }
                    break;
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String phoneNumber = etPhone.getText().toString().trim();
        String pwd = etPassword.getText().toString().trim();
        // The same per-country length cap as the phone entry screen: 11 for "+86", 8 for "+852",
        // otherwise the previous filter stays.
        if(tvCountry.getText().toString().trim().equals("+86")){
            etPhone.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(11)
            });
        }else if(tvCountry.getText().toString().trim().equals("+852")){
            etPhone.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(8)
            });
        }
        // The non-short-circuit | evaluates both checks; the button looks active only when both
        // fields have text, though a click is still validated in login().
        if(TextUtils.isEmpty(phoneNumber) | TextUtils.isEmpty(pwd)){
            tvLogin.setBackgroundResource(R.mipmap.button_next_null);
            tvLogin.setTextColor(Color.parseColor("#cccccc"));
        }else {
            tvLogin.setBackgroundResource(R.drawable.btn_next_selector);
            tvLogin.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned code is shown with a "+" that login() strips again.
        if(resultCode == Constants.RESULT_COUNTRY_CODE){
            tvCountry.setText("+" + data.getStringExtra("countryCode"));
        }
    }
}
