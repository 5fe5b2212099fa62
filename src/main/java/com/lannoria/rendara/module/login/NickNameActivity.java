/*
 * Asks for a nickname during sign-up and passes it on to password setup with the phone number,
 * country code and mode received from the previous screen. EditChangedListener caps typing by
 * language, and next moves on only when CheckUtils accepts the trimmed name.
 */
package com.lannoria.rendara.module.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.utils.CheckUtils;
import com.lannoria.rendara.utils.ConditionsUtils;
import com.lannoria.rendara.utils.IntentUtils;

/**
 * 输入昵称界面
 */
public class NickNameActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBreak;
    private TextView tvTitle;
    private EditText etNick;
    private ImageView ivDelete;
    private TextView tvNext;
    private String phoneNumber = null;
    private String countryCode = null;


    /**
     * 是否为注册进页面
     */
    private boolean isRegister;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_name);
        // These extras come from the previous step and are forwarded unchanged in next.
        isRegister = this.getIntent().getBooleanExtra("isRegister", false);
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        countryCode = getIntent().getStringExtra("countryCode");
        assignViews();
    }

    private void assignViews() {
        ivBreak = (ImageView) findViewById(R.id.iv_break);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        etNick = (EditText) findViewById(R.id.et_nick);
        ivDelete = (ImageView) findViewById(R.id.iv_delete);
        tvNext = (TextView) findViewById(R.id.tv_next);
        // The title is always the registration string, whatever isRegister holds.
        tvTitle.setText(getString(R.string.register));
        // 添加监听器
        etNick.addTextChangedListener(new EditChangedListener());
        ivBreak.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        tvNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_break:
                IntentUtils.finish(this);
                break;
            case R.id.iv_delete:
                etNick.setText("");
                break;
            case R.id.tv_next:
                next();
                break;
        }
    }

    private void next() {

        String nickName = etNick.getText().toString().trim();
        // The check and the bundle both use the trimmed text, so leading and trailing spaces never
        // reach the next screen.
        if(CheckUtils.verifyNickname(this,nickName)) {
            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber", phoneNumber);
            bundle.putBoolean("isRegister", isRegister);
            bundle.putString("nickName", nickName);
            bundle.putString("countryCode", countryCode);
            IntentUtils.startActivity(NickNameActivity.this, SetPasswordActivity.class, bundle);
        }
    }
    /**
     * Truncates the nickname as it is typed, to 10 characters when the language is CN, TW or HK
     * and to 30 otherwise, with a message each time it cuts.
     */
    class EditChangedListener implements TextWatcher {

        String[] dataArr;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String data = etNick.getText().toString();
            String language = ConditionsUtils.getLanguages();
            if (language.equals("CN") || language.equals("TW") || language.equals("HK")) {
                int length = 10;
                if (data.length() > length) {
                    Toast.makeText(getApplicationContext(), R.string.Mine_nickName_wrong, Toast.LENGTH_SHORT).show();
                    String temp = data.substring(0, length);
                    // setText re-enters afterTextChanged, but the text then equals the limit, so
                    // the second pass does nothing; for example 12 characters under CN are cut to
                    // 10 and the process stops.
                    etNick.setText(temp);
                    // Puts the cursor at the end of the kept text after setText has replaced it.
                    etNick.setSelection(temp.length());
                }
            } else {
                // The limit counts Java chars, not bytes or display width.
                int length = 30;
                if (data.length() > length) {
                    Toast.makeText(getApplicationContext(), R.string.Mine_nickName_wrong, Toast.LENGTH_SHORT).show();
                    String temp = data.substring(0, length);
                    etNick.setText(temp);
                    etNick.setSelection(temp.length());
                }
            }
        }
    }

}
