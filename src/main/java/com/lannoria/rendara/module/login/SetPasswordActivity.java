/*
 * Collects a new password for either sign-up or password reset, chosen by the isRegister intent
 * extra, and sends it with the phone number and country code passed in from the previous screen.
 * next() checks the trimmed password locally, then calls registerUser or updatePwd. Each of these
 * posts JSON and, on return code "0", replaces the stored user row with the one in the response.
 * Both success paths then post GOTO_NEXT to mHandler, which reads the stored user and opens either
 * the home screen or the add-device screen before finishing the open activities. The eye checkbox
 * and the text watcher only change how the field and the Next button look.
 */
package com.lannoria.rendara.module.login;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendara.greendao.UserTable;
import com.google.gson.Gson;
import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.bean.UserBean;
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

import java.io.IOException;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, TextWatcher {

    private final String TAG = SetPasswordActivity.class.getSimpleName();
    private ImageView ivBreak;
    private TextView tvTitle, tvNext;
    private EditText etPassword;
    private CheckBox ivShow;
    /**
     * Filled from intent extras in onCreate; nickName is read only for registration and stays null
     * for a reset.
     */
    private String phoneNumber = null;
    private String nickName = null;
    private String countryCode = null;
    /**
     * The what value of the only message mHandler handles; both network success paths post it.
     */
    private final int GOTO_NEXT = 0X01;
    /**
     * Set once in onCreate from the "isRegister" extra, defaulting to false (reset flow); it picks
     * the title, the request sent and the failure message shown.
     */
    private boolean isRegister;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        isRegister = getIntent().getBooleanExtra("isRegister", false);
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        countryCode = getIntent().getStringExtra("countryCode");

        if(isRegister) {
            nickName = getIntent().getStringExtra("nickName");
        }

        // Views are bound after the extras are read because assignViews uses isRegister to pick
        // the title.
        assignViews();
    }

    /**
     * 初始化
     */
    private void assignViews() {
        ivBreak = (ImageView) findViewById(R.id.iv_break);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        etPassword = (EditText) findViewById(R.id.et_password);
        ivShow = (CheckBox) findViewById(R.id.iv_show);
        tvNext = (TextView) findViewById(R.id.tv_next);

        if(isRegister) {
            tvTitle.setText(getString(R.string.register));
        } else {
            tvTitle.setText(getString(R.string.forget_pwd));
        }

        ivBreak.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        ivShow.setOnCheckedChangeListener(this);
        // The watcher only restyles Next; the button stays clickable, so next() still has to
        // reject an empty field.
        etPassword.addTextChangedListener(this);
    }

    /**
     * 密码是否可见的监听
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            // Unchecked masks the text by pairing the password variation with the text class.
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            // Changing the input type can move the cursor, so it is put back at the end of the
            // text; the other branch does the same.
            etPassword.setSelection(etPassword.getText().length());
        } else {
            // 不带文本类别的密码变体，输入内容以明文显示
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPassword.setSelection(etPassword.getText().length());
        }
    }

    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
        // Trimmed first, so leading and trailing spaces neither count toward the length nor reach
        // the server.
        String pwd = etPassword.getText().toString().trim();

        // Rules are checked in order: empty, then length 6 to 20, then not only letters and not
        // only digits. For example "abc123" passes, "abcdef" fails as letters-only, "123456" fails
        // as digits-only, and a 21-character mix fails on length.
        if (TextUtils.isEmpty(pwd)) {
            //提示确保密码符合规则
            ToastUtils.showMessage(this, getResources().getString(R.string.pwd_not_null));
        } else if (pwd.length() < 6 | pwd.length() > 20 | pwd.matches("^[a-zA-Z]+$") || pwd.matches("[0-9]*")) {
            //提示确保密码符合规则
            ToastUtils.showMessage(this, getResources().getString(R.string.pwd_not_ok));
        } else {
            // isRegister decides which endpoint gets the password; both requests end in the same
            // GOTO_NEXT handling.
            if (isRegister) {
                Log.e("tag", "phone:" + phoneNumber + ";nickname:" + nickName);
                registerUser(phoneNumber, nickName, pwd, countryCode);
            } else {
                Log.e("tag", "phone:xiugaimima");
                updatePwd(phoneNumber, pwd, countryCode);
            }
        }
    }

    //修改密码
    private void updatePwd(String phoneNumber, String pwd, String countryCode) {
        // Flat body with countryCode, loginname (the phone number) and password.
        JSONObject json = new JSONObject();
        try {
            json.accumulate("countryCode", countryCode);
            json.accumulate("loginname", phoneNumber);
            json.accumulate("password", pwd);

            // The callback acts only on return code "0" (success) and "200" (failure toast); any
            // other code shows nothing and leaves the user on this screen.
            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.UPDATE_PWD.getValue(),
                    new OkHttpClientManager.StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Logger.e(TAG, "request:" + request);
                            ToastUtils.showMessage(SetPasswordActivity.this, getString(R.string.net_bad));
                        }

                        @Override
                        public void onResponse(String response) {
                            Logger.e(TAG, "response:" + response);
                            String returnCode = ToolsUtils.getReturnCode(response);

                            if ("0".equals(returnCode)) {
                                Gson gson = new Gson();
                                Logger.e(TAG, "response:" + response);

                                // The response's messsageBody is taken as the user row to store
                                // locally.
                                UserBean infoBean = gson.fromJson(response, UserBean.class);
                                UserTable messsageBody = infoBean.getMesssageBody();
                                Logger.e(TAG, "messsageBody" + messsageBody);

                                // Clearing first leaves the table holding just the user from this
                                // response, which the handler then checks for.
                                if (getUserTableDao().queryBuilder().build().list().size() != 0) {
                                    getUserTableDao().deleteAll();
                                }
                                getUserTableDao().insert(messsageBody);
                                // Called before GOTO_NEXT is posted, so the handler's later
                                // getUserDto call comes after this reset.
                                UserManager.getInstance(SetPasswordActivity.this).setInstanceNull();
                                mHandler.sendEmptyMessage(GOTO_NEXT);
                            } else if ("200".equals(returnCode)) {
                                ToastUtils.showMessage(SetPasswordActivity.this, getString(R.string.update_pwd_fail));
                            }
                        }
                    }, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //注册
    private void registerUser(String phoneNumber, String nickName, String pwd, String countryCode) {
        // Nested body: password at the top level and a user object carrying userName, phone and
        // countryCode.
        JSONObject json = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            param.accumulate("userName", nickName);
            param.accumulate("phone", phoneNumber);
            param.accumulate("countryCode", countryCode);

            json.accumulate("password", pwd);
            json.accumulate("user", param);

            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.REGISTER.getValue(),
                    new OkHttpClientManager.StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Logger.e(TAG, "request:" + request);
                            ToastUtils.showMessage(SetPasswordActivity.this, getString(R.string.net_bad));
                        }

                        @Override
                        public void onResponse(String response) {
                            Logger.e(TAG, "response:" + response);
                            String returnCode = ToolsUtils.getReturnCode(response);

                            if ("0".equals(returnCode)) {
                                Gson gson = new Gson();
                                Logger.e(TAG, "response:" + response);

                                UserBean infoBean = gson.fromJson(response, UserBean.class);

                                UserTable messsageBody = infoBean.getMesssageBody();
                                Logger.e(TAG, "messsageBody" + messsageBody);

                                if (getUserTableDao().queryBuilder().build().list().size() != 0) {
                                    getUserTableDao().deleteAll();
                                }
                                getUserTableDao().insert(messsageBody);
                                UserManager.getInstance(SetPasswordActivity.this).setInstanceNull();
                                mHandler.sendEmptyMessage(GOTO_NEXT);
                            } else if ("200".equals(returnCode)) {
                                // Return code "200" is treated as a failed registration; the
                                // screen stays open.
                                ToastUtils.showMessage(SetPasswordActivity.this, getString(R.string.regist_fail));
                            }
                        }
                    }, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 编辑框内文字改变监听
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the field rather than s; trimming makes whitespace-only input count as empty,
        // which keeps the grey, inactive look.
        String afterString = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(afterString)) {
            tvNext.setBackgroundResource(R.mipmap.button_next_null);
            tvNext.setTextColor(Color.parseColor("#cccccc"));
        } else {
            tvNext.setBackgroundResource(R.drawable.btn_next_selector);
            tvNext.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Handles GOTO_NEXT from either request, after the user row has been stored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GOTO_NEXT:
                    // If the table is empty, nothing opens and only a log line is written.
                    List<UserTable> menuTable = getUserTableDao().queryBuilder().build().list();
                    if (menuTable.size() > 0) {
                        userDto = UserManager.getInstance(SetPasswordActivity.this).getUserDto();
                        // Users with a bound device go straight home; others go to device setup
                        // with isSkip true and changeBind false.
                        if (userDto.getHasDeviceBound()) {
                            IntentUtils.startActivity(SetPasswordActivity.this, HomeActivity.class);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isSkip", true);
                            bundle.putBoolean("changeBind", false);
                            IntentUtils.startActivity(SetPasswordActivity.this, AddDeviceActivity.class, bundle);
                        }
                        // Called only after startActivity, so the next screen has already been
                        // requested when the open activities are finished.
                        ActManager.getAppManager().finishAllActivity();

                    } else {
                        Logger.e(TAG, "数据库有问题");
                    }
                    break;
            }
        }
    };
}
