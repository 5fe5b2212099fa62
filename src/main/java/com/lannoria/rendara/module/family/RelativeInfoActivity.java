/*
 * Shows one relative from intent extras and lets the user rename them. Save sends the trimmed name
 * to the server only when it differs from the current name and passes CheckUtils.verifyNickname.
 * Return code 0 updates the cached RelativeTable row with the id extra, the held name and the
 * changed flag; code 300 reports a taken nickname. Both the back arrow and system back go through
 * onBackPressed. It finishes with RESULT_EDIT_RELATIVEINFO only after a successful rename.
 */
package com.lannoria.rendara.module.family;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.base.MyApplication;
import com.lannoria.rendara.config.Constants;
import com.lannoria.rendara.http.OkHttpClientManager;
import com.lannoria.rendara.http.url.HttpBaseUrl;
import com.lannoria.rendara.http.url.UserMethod;
import com.lannoria.rendara.module.wifi.WifiInterActivity;
import com.lannoria.rendara.utils.BitmapUtils;
import com.lannoria.rendara.utils.CheckUtils;
import com.lannoria.rendara.utils.IntentUtils;
import com.lannoria.rendara.utils.ToastUtils;
import com.lannoria.rendara.utils.ToolsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendara.greendao.RelativeTable;
import com.rendara.greendao.RelativeTableDao;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Request;

/**
 * One relative: avatar, name (renamed here), device; opens device management and, for a Wi-Fi
 * device, Wi-Fi setup. Leaving after a change returns RESULT_EDIT_RELATIVEINFO.
 */
public class RelativeInfoActivity extends BaseActivity implements View.OnClickListener {
    private EditText etName;
    /**
     * Name the server currently holds; compared with the edited text so an unchanged name sends no
     * request, and replaced after a successful rename.
     */
    private String careName;
    private String careCode;
    private String deviceId;
    /**
     * Local key of the relative's cached row; -1 when the extra is missing.
     */
    private long id;
    /**
     * Set only by a successful rename; onBackPressed reads it to choose the result code.
     */
    private boolean changed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relative_info);
        Intent intent = getIntent();
        careName = intent.getStringExtra("careName");
        careCode = intent.getStringExtra("careCode");
        deviceId = intent.getStringExtra("deviceId");
        id = intent.getLongExtra("id", -1);
        String deviceType = intent.getStringExtra("deviceType");

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.relative_info);
        etName = (EditText) findViewById(R.id.et_name);
        etName.setText(careName);
        ((TextView) findViewById(R.id.tv_deviceId)).setText(deviceId);
        ((TextView) findViewById(R.id.tv_device_type)).setText(deviceType);
        ((TextView) findViewById(R.id.tv_wifi_name)).setText(intent.getStringExtra("wifiName"));
        ImageView ivHead = (ImageView) findViewById(R.id.iv_head_img);
        // A local image file wins over the URL. The URL is used only when it is non-empty and
        // starts with http; otherwise the view keeps its layout image.
        Bitmap local = BitmapUtils.getLocalBitmap(intent.getStringExtra("img"));
        String imgUrl = intent.getStringExtra("imgUrl");
        if (local != null) {
            ivHead.setImageBitmap(BitmapUtils.toRoundBitmap(local));
        } else if (!TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("http")) {
            ImageLoader.getInstance().displayImage(imgUrl, ivHead);
        }
        // Only the two Wi-Fi device types show the Wi-Fi row; for any other type it is GONE and
        // cannot be clicked.
        boolean wifiDevice = "WifiPillow".equals(deviceType) || "WifiBed".equals(deviceType);
        findViewById(R.id.rl_wifi).setVisibility(wifiDevice ? View.VISIBLE : View.GONE);

        findViewById(R.id.iv_break).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
        findViewById(R.id.rl_device_manage).setOnClickListener(this);
        findViewById(R.id.rl_wifi).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A fresh bundle per click, filled only by the two cases that open another screen.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.iv_break:
                onBackPressed();
                break;
            case R.id.tv_right:
                String name = etName.getText().toString().trim();
                // Example: careName "Mom" and text " Mom " trim to Mom, so nothing is sent and no
                // message shows.
                if (!name.equals(careName) && CheckUtils.verifyNickname(this, name)) {
                    rename(name);
                }
                break;
            case R.id.rl_device_manage:
                bundle.putString("careCode", careCode);
                bundle.putString("deviceId", deviceId);
                IntentUtils.startActivity(this, DeviceManageActivity.class, bundle);
                break;
            case R.id.rl_wifi:
                bundle.putString("deviceId", deviceId);
                IntentUtils.startActivity(this, WifiInterActivity.class, bundle);
                break;
        }
    }

    private void rename(final String name) {
        JSONObject json = new JSONObject();
        try {
            // A JSONException while building the body drops the rename with no message.
            json.accumulate("userCode", userDto.getUserCode());
            json.accumulate("careUserCode", careCode);
            json.accumulate("careUserName", name);
        } catch (JSONException e) {
            return;
        }
        OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.EDIT_RELA_NAME.getValue(),
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        ToastUtils.showMessage(RelativeInfoActivity.this, getString(R.string.net_bad));
                    }

                    @Override
                    public void onResponse(String response) {
                        String returnCode = ToolsUtils.getReturnCode(response);
                        // Only codes 0 and 300 give feedback; any other return code leaves
                        // everything unchanged and silent.
                        if ("0".equals(returnCode)) {
                            RelativeTableDao dao = MyApplication.getInstance().getDaoSession().getRelativeTableDao();
                            RelativeTable relative = dao.load(id);
                            // When no row has this id, the screen still takes the new name; only
                            // the local cache keeps the old one.
                            if (relative != null) {
                                relative.setCareUserName(name);
                                dao.update(relative);
                            }
                            // Updating careName makes a second save of the same text send nothing.
                            careName = name;
                            changed = true;
                            ToastUtils.showMessage(RelativeInfoActivity.this, getString(R.string.save_ok));
                        } else if ("300".equals(returnCode)) {
                            ToastUtils.showMessage(RelativeInfoActivity.this, getString(R.string.nickname_exist));
                        }
                    }
                }, json);
    }

    @Override
    public void onBackPressed() {
        // The back arrow also lands here, so both ways out report the rename the same way.
        if (changed) {
            IntentUtils.finish(this, new Intent(), Constants.RESULT_EDIT_RELATIVEINFO);
        } else {
            IntentUtils.finish(this);
        }
    }
}
