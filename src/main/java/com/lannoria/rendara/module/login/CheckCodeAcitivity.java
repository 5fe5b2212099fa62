/*
 * Verifies an SMS code for the phone number and country code passed in by the previous screen, for
 * either registration or password recovery depending on the isRegister extra. The network replies
 * from sendSmsCode and checkSmsCode store their returnCode in a field and then post a message, and
 * mHandler reads that field to show a toast or move on. A message delayed by 60 seconds reveals
 * the tip and the resend link. Tapping resend hides them, requests a new code and starts the same
 * delay again. The text watcher keeps the delete icon and the Next button styling in step with the
 * input.
 */
package com.lannoria.rendara.module.login;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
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

public class CheckCodeAcitivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private ImageView ivBreak;
    private TextView tvTitle;
    private EditText etCode;
    private ImageView ivDelete;
    private TextView tvTip;
    private TextView tvAgain;
    private TextView tvNext;

    private final String TAG = "CheckCodeAcitivity";
    /**
     * Message id posted after a send reply has been stored in sendSmsRecode.
     */
    private final int SMS_RECODE = 1;
    /**
     * Message id posted after a check reply has been stored in checkSmsRecode.
     */
    private final int CHECK_SMS_RECODE = 2;
    private String phoneNumber = null;
    private String countryCode = null;
    /**
     * Last returnCode from the send request. It is written before SMS_RECODE is posted, so the
     * handler reads the new value.
     */
    private String sendSmsRecode = null;
    /**
     * Last returnCode from the check request, read by the CHECK_SMS_RECODE case in the same way.
     */
    private String checkSmsRecode =null;
    /**
     * Read from the intent in onCreate. It picks the title here and the next screen in
     * gotoSetNicknamePage.
     */
    private boolean isRegister ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_code_acitivity);

        // The extras must be read before assignViews, which uses isRegister to choose the title.
        isRegister = getIntent().getBooleanExtra("isRegister", false);
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        countryCode = getIntent().getStringExtra("countryCode");

        assignViews();
        //设置定时器，执行操作
        mHandler.sendEmptyMessageDelayed(96, 60000L);

    }

    private void assignViews() {

        ivBreak = (ImageView) findViewById(R.id.iv_break);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        etCode = (EditText) findViewById(R.id.et_code);
        ivDelete = (ImageView) findViewById(R.id.iv_delete);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        tvAgain = (TextView) findViewById(R.id.tv_again);
        tvNext = (TextView) findViewById(R.id.tv_next);

        if(isRegister){
            tvTitle.setText(getResources().getString(R.string.register));
        }else {
            tvTitle.setText(getResources().getString(R.string.forget_pwd));
        }

        // The activity itself is the watcher, so afterTextChanged runs on every edit of etCode.
        etCode.addTextChangedListener(this);

        ivBreak.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        tvAgain.setOnClickListener(this);
        tvNext.setOnClickListener(this);
    }

    /**
     * Turns stored reply codes into UI actions. Each case reads the field that the matching
     * callback set just before posting.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Fires 60 seconds after onCreate or after each resend request, and shows the tip
                // and the resend link so another code can be asked for.
                case 96:
                    tvTip.setVisibility(View.VISIBLE);
                    tvAgain.setVisibility(View.VISIBLE);
                    break;

                case SMS_RECODE:

                    // Codes "0", "100" and "101" each get their own string. Anything else,
                    // including a null field, falls through to phone_not_ok.
                    if("0".equals(sendSmsRecode)){
                        ToastUtils.showMessage(CheckCodeAcitivity.this,getString(R.string.sendsms_succ));
                    }else if("100".equals(sendSmsRecode)){
                        ToastUtils.showMessage(CheckCodeAcitivity.this,getString(R.string.sendsms_fail));
                    }else if("101".equals(sendSmsRecode)){
                        ToastUtils.showMessage(CheckCodeAcitivity.this,getString(R.string.sendsms_exit));
                    }else{
                        ToastUtils.showMessage(CheckCodeAcitivity.this,getString(R.string.phone_not_ok));
                    }

                    break;

                case CHECK_SMS_RECODE:

                    // Only "102" lets the user continue. "103" shows smscode_error, and any other
                    // value shows phone_not_ok.
                    if("102".equals(checkSmsRecode)){
                        gotoSetNicknamePage(isRegister,phoneNumber,countryCode);
                    }else if("103".equals(checkSmsRecode)){
                        ToastUtils.showMessage(CheckCodeAcitivity.this,getString(R.string.smscode_error));
                    }else {
                        ToastUtils.showMessage(CheckCodeAcitivity.this,getString(R.string.phone_not_ok));
                    }

                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Posts countryCode and phone as JSON to the SENDSMS endpoint using OkHttpClientManager's
     * header variant. The reply is handled through mHandler.
     */
    private void sendSmsCode(String phoneNumber, String countryCode) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("countryCode", countryCode);
            json.accumulate("phone", phoneNumber);
            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.SENDSMS.getValue(), new OkHttpClientManager.StringCallback() {

                @Override
                public void onFailure(Request request, IOException e) {
                    Logger.e(TAG, "request:" + request);
                    // A network failure shows net_bad directly, without storing a code or posting
                    // to mHandler.
                    ToastUtils.showMessage(CheckCodeAcitivity.this, getString(R.string.net_bad));
                }

                @Override
                public void onResponse(String response) {

                    Logger.e(TAG, "response:" + response);

                    try {
                        JSONObject js = new JSONObject(response);
                        // getString throws JSONException when returnCode is missing. The catch
                        // below only prints the trace and no message is posted, so the user gets
                        // no feedback.
                        sendSmsRecode = js.getString("returnCode");
                        mHandler.sendEmptyMessage(SMS_RECODE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }, json);

            // Restarts the 60-second delay for message 96. It is scheduled only when building the
            // JSON body succeeded.
            mHandler.sendEmptyMessageDelayed(96, 60000L);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_break:
                IntentUtils.finish(this);
                break;

            case R.id.tv_again:
                // Hiding the resend link blocks repeat taps until the next message 96 brings it
                // back.
                tvTip.setVisibility(View.INVISIBLE);
                tvAgain.setVisibility(View.INVISIBLE);

                sendSmsCode(phoneNumber, countryCode);
                break;

            case R.id.iv_delete:
                // Clearing the field triggers afterTextChanged, which hides this icon again and
                // greys out Next.
                etCode.setText("");
                break;

            case R.id.tv_next:
                next();
                break;

            default:
                break;
        }

    }

    private void next() {
        // The input is trimmed, so text made only of spaces counts as empty and is never sent.
        String codeString = etCode.getText().toString().trim();

        if(TextUtils.isEmpty(codeString)){
            ToastUtils.showMessage(this, getString(R.string.code_not_null));
        }
        else{
            checkSmsCode(phoneNumber, countryCode, codeString);
        }
    }

    /**
     * Forwards the phone, the flag and the country code. The target comes from the isRegister
     * field: NickNameActivity when true, SetPasswordActivity when false. This screen finishes
     * either way.
     */
    private void gotoSetNicknamePage(boolean isRegist,String phone,String countryCode) {
        //    输入验证码-》  注册设置昵称页 or 忘记密码修改密码页
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber",phone);
        bundle.putBoolean("isRegister",isRegist);
        bundle.putString("countryCode", countryCode);
        if(isRegister){
            IntentUtils.startActivityAndFinish(this, NickNameActivity.class,bundle);
        }
        else{
            IntentUtils.startActivityAndFinish(this, SetPasswordActivity.class,bundle);
        }
    }

    /**
     * Sends countryCode, phone and the trimmed code to CHECKSMS. A parsed reply ends in mHandler
     * with CHECK_SMS_RECODE.
     */
    private void checkSmsCode(String phoneNumber, String countryCode, String codeString) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("countryCode", countryCode);
            json.accumulate("phone", phoneNumber);
            json.accumulate("verifyCode", codeString);
            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.CHECKSMS.getValue(), new OkHttpClientManager.StringCallback() {

                @Override
                public void onFailure(Request request, IOException e) {
                    Logger.e(TAG, "request:" + request);
                    ToastUtils.showMessage(CheckCodeAcitivity.this, getString(R.string.net_bad));
                }

                @Override
                public void onResponse(String response) {

                    Logger.e(TAG, "response:" + response);

                    try {
                        JSONObject js = new JSONObject(response);
                        // As in sendSmsCode, a missing returnCode lands in the catch and nothing
                        // is posted.
                        checkSmsRecode = js.getString("returnCode");
                        mHandler.sendEmptyMessage(CHECK_SMS_RECODE);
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
        // Reads etCode rather than s, trimmed, so whitespace-only text leaves Next greyed. The
        // button still takes clicks, and next() catches the empty case.
        String checkCodeString = etCode.getText().toString().trim();
        if(TextUtils.isEmpty(checkCodeString)){
            ivDelete.setVisibility(View.GONE);
            tvNext.setBackgroundResource(R.mipmap.button_next_null);
            tvNext.setTextColor(Color.parseColor("#cccccc"));
        }else{
            ivDelete.setVisibility(View.VISIBLE);
            tvNext.setBackgroundResource(R.drawable.btn_next_selector);
            tvNext.setTextColor(Color.parseColor("#ffffff"));
        }
    }
}
