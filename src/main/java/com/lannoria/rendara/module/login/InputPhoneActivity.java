/*
 * Collects a phone number and country code, then runs a two-step server check before moving on to
 * code entry. The same screen serves registration and password reset, chosen by the "isRegister"
 * extra, and the mode decides how the lookup result is read. Pressing next calls checkPhone. Its
 * network callback stores the server's returnCode in a field and posts CHECK_PHONE to mHandler,
 * which either shows a message or calls sendSmsCode. That callback in turn stores sendSmsRecode
 * and posts SMS_RECODE, and a "0" there opens the code-entry screen with the number, code and
 * mode.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.config.Constants;
import com.lannoria.rendara.http.OkHttpClientManager;
import com.lannoria.rendara.http.url.UserMethod;
import com.lannoria.rendara.http.url.HttpBaseUrl;
import com.lannoria.rendara.utils.IntentUtils;
import com.lannoria.rendara.utils.Logger;
import com.lannoria.rendara.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入手机号界面
 */
public class InputPhoneActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private final String TAG = "InputPhoneActivity";
    /**
     * The what value of the message posted after the registration lookup; SMS_RECODE marks the
     * message posted after the SMS request, and mHandler switches on these two.
     */
    private final int CHECK_PHONE = 1;
    private TextView tvCountry;
    private EditText etPhone;
    private ImageView ivDelete;
    private LinearLayout linePrivacy;
    private TextView tvNext;
    private ImageView ivBreak;
    private TextView tvTitle;
    /**
     * 是否为注册进页面
     */
    private boolean isRegister;
    /**
     * Set by next and read later by mHandler when it calls sendSmsCode or gotoCheckCode, so the
     * values sent on are those from the last press of next, not the current field contents.
     */
    private String phoneNumber;
    private String countryCode;
    private final int SMS_RECODE = 2;
    /**
     * Server returnCode from the last SMS request, written by the sendSmsCode callback just before
     * it posts SMS_RECODE; null until a response has been parsed.
     */
    private String sendSmsRecode = null;
    /**
     * Server returnCode from the last registration lookup, written by the checkPhone callback just
     * before it posts CHECK_PHONE; null until a response has been parsed.
     */
    private String returnCode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_phone);
        // Defaults to false, so a launch without the extra behaves as the password-reset flow.
        isRegister = this.getIntent().getBooleanExtra("isRegister", false);
        assignViews();
    }

    private void assignViews() {
        tvCountry = (TextView) findViewById(R.id.tv_country);
        etPhone = (EditText) findViewById(R.id.et_phone);
        ivDelete = (ImageView) findViewById(R.id.iv_delete);
        linePrivacy = (LinearLayout) findViewById(R.id.line_privacy);
        tvNext = (TextView) findViewById(R.id.tv_next);
        ivBreak = (ImageView) findViewById(R.id.iv_break);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        tvCountry.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.tv_statement).setOnClickListener(this);
        ivBreak.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        etPhone.addTextChangedListener(this);

        // Only registration shows the privacy and statement row; INVISIBLE rather than GONE keeps
        // its space in the layout in reset mode.
        if (isRegister) {
            tvTitle.setText(getResources().getString(R.string.register));
            linePrivacy.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setText(getResources().getString(R.string.forget_pwd));
            linePrivacy.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_country:
                // onActivityResult checks only the result code.
                IntentUtils.startActivityForResult(this, CountryListActivity.class, Constants.REQUEST_COUNTRY_CODE);
                break;
            case R.id.iv_delete:
                // Clearing the field fires afterTextChanged, which hides this delete button and
                // greys out the next button.
                etPhone.setText("");
                break;
            case R.id.tv_privacy:
                IntentUtils.startActivity(this, PrivacyActivity.class);
                break;
            case R.id.tv_statement:
                IntentUtils.startActivity(this, StatementActivity.class);
                break;
            case R.id.iv_break:
                IntentUtils.finish(this);
                break;
            case R.id.tv_next:
                next();
                break;
        }
    }

    /**
     * 下一步
     */
    private void next() {
        countryCode = tvCountry.getText().toString().trim();
        // Drops the first character of the label, expected to be the "+" that onActivityResult
        // prepends, so "+852" becomes "852"; the label must be non-empty for substring to succeed.
        countryCode = countryCode.substring(1,countryCode.length());
        phoneNumber = etPhone.getText().toString().trim();
        // Only emptiness is checked here; length is bounded by the input filter and the number
        // itself is judged by the server.
        if(TextUtils.isEmpty(phoneNumber)){
            ToastUtils.showMessage(this,getResources().getString(R.string.phone_not_null));
        }else {
            Logger.e(TAG, "phone:" + phoneNumber + ";code:" + countryCode);
            checkPhone(phoneNumber, countryCode);
        }
    }

    /**
     * Created while the activity is constructed, so it handles messages on the main thread; the
     * network callbacks hand over results through the returnCode fields plus a what code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHECK_PHONE:
                    // The two modes read the lookup codes in opposite ways: "202" stops
                    // registration with a message but lets a reset send the SMS, "203" does the
                    // reverse, and any other value, null included, shows a system error.
                    if ("202".equals(returnCode)) {
                        if (isRegister) {
                            ToastUtils.showMessage(InputPhoneActivity.this, getString(R.string.phone_reged));
                        } else {
                            sendSmsCode(phoneNumber, countryCode);
                        }
                    } else if ("203".equals(returnCode)) {
                        if (isRegister) {
                            sendSmsCode(phoneNumber, countryCode);
                        } else {
                            ToastUtils.showMessage(InputPhoneActivity.this, getString(R.string.phone_notreged));
                        }
                    } else {
                        ToastUtils.showMessage(InputPhoneActivity.this, getString(R.string.system_error));
                    }
                    break;
                case SMS_RECODE:
                    // "0" opens code entry, "100" and "101" each get their own message, and any
                    // other value falls back to a generic one.
                    if ("0".equals(sendSmsRecode)) {
                        gotoCheckCode(isRegister, countryCode, phoneNumber);
                    } else if ("100".equals(sendSmsRecode)) {
                        ToastUtils.showMessage(InputPhoneActivity.this, getString(R.string.sendsms_fail));
                    } else if ("101".equals(sendSmsRecode)) {
                        ToastUtils.showMessage(InputPhoneActivity.this, getString(R.string.sendsms_exit));
                    } else {
                        ToastUtils.showMessage(InputPhoneActivity.this, getString(R.string.phone_not_ok));
                    }
                    break;
            }
        }
    };

    /**
     * 发送短信
     *
     * @param phoneNumber
     * @param countryCode
     */
    private void sendSmsCode(final String phoneNumber, final String countryCode) {
        // The body carries the country code without "+" and the trimmed number, the same two
        // fields checkPhone sends.
        JSONObject json = new JSONObject();
        try {
            json.accumulate("countryCode", countryCode);
            json.accumulate("phone", phoneNumber);

            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.SENDSMS.getValue(),
                    new OkHttpClientManager.StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Logger.e(TAG, "request:" + request);
                            // On network failure only a message is shown and nothing is posted to
                            // mHandler, so the flow stops here.
                            ToastUtils.showMessage(InputPhoneActivity.this, getString(R.string.net_bad));
                        }

                        @Override
                        public void onResponse(String response) {
                            Logger.e(TAG, "response:" + response);
                            JSONObject js = null;
                            try {
                                js = new JSONObject(response);
                                // getString throws JSONException when the key is absent; the catch
                                // then only prints the trace and no message is posted.
                                sendSmsRecode= js.getString("returnCode");
                                mHandler.sendEmptyMessage(SMS_RECODE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 去到验证码输入界面
     *
     * @param isRegister
     * @param countryCode
     * @param phoneNumber
     */
    private void gotoCheckCode(boolean isRegister, String countryCode, String phoneNumber) {
        // The mode goes on with the number and code, so the code-entry screen knows which flow it
        // belongs to.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isRegister", isRegister);
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("countryCode", countryCode);
        IntentUtils.startActivity(this, CheckCodeAcitivity.class, bundle);
    }

    /**
     * 检测手机号的签合法性
     *
     * @param phoneNumber
     * @param countryCode
     */
    private void checkPhone(String phoneNumber, String countryCode) {
        // Posted to the ISREGISTER endpoint; the CHECK_PHONE branch of mHandler then decides, per
        // mode, whether the result allows an SMS to be sent.
        JSONObject json = new JSONObject();
        try {
            json.accumulate("countryCode", countryCode);
            json.accumulate("phone", phoneNumber);
            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.ISREGISTER.getValue(),
                    new OkHttpClientManager.StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Logger.e(TAG, "request:" + request);
                            ToastUtils.showMessage(InputPhoneActivity.this, getString(R.string.net_bad));
                        }

                        @Override
                        public void onResponse(String response) {
                            Logger.e(TAG, "response:" + response);
                            JSONObject js = null;
                            try {
                                js = new JSONObject(response);
                                // Stored in a field rather than passed in the message; mHandler
                                // reads it when CHECK_PHONE arrives.
                                returnCode = js.getString("returnCode");
                                mHandler.sendEmptyMessage(CHECK_PHONE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String afterString = etPhone.getText().toString().trim();
        // The length cap follows the country label at the time of each edit: 11 characters for
        // "+86", 8 for "+852", and for any other label the last filter set stays in place.
        if(tvCountry.getText().toString().trim().equals("+86")){
            etPhone.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(11)
            });
        }else if(tvCountry.getText().toString().trim().equals("+852")){
            etPhone.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(8)
            });
        }

        // Next is styled as active only for non-empty input; a click still reaches next(), which
        // shows its own message when the field is empty.
        if(TextUtils.isEmpty(afterString)){
            ivDelete.setVisibility(View.GONE);
            tvNext.setBackgroundResource(R.mipmap.button_next_null);
            tvNext.setTextColor(Color.parseColor("#cccccc"));
        }else {
            ivDelete.setVisibility(View.VISIBLE);
            tvNext.setBackgroundResource(R.drawable.btn_next_selector);
            tvNext.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is tested; the returned country code gets a "+" prepended, which
        // next strips again.
        if(resultCode == Constants.RESULT_COUNTRY_CODE){
            tvCountry.setText("+" + data.getStringExtra("countryCode"));
        }
    }
}
