/*
 * Lets the user manage the device tied to one relative, identified by the careCode and deviceId
 * extras of the launching intent. onCreate reads both extras, then assignViews shows either the
 * bind row alone or the change and unbind rows, depending on whether a deviceId came in. Bind and
 * change both hand off to AddDeviceActivity with the same flags. Unbind goes through a confirm
 * dialog and a JSON POST; on success it broadcasts refresh_device, which RelativeListActivity's
 * receiver answers by reloading its list, and then this screen finishes.
 */
package com.lannoria.rendara.module.family;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendara.greendao.UserTable;
import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.http.OkHttpClientManager;
import com.lannoria.rendara.http.UserManager;
import com.lannoria.rendara.http.url.UserMethod;
import com.lannoria.rendara.http.url.HttpBaseUrl;
import com.lannoria.rendara.module.device.AddDeviceActivity;
import com.lannoria.rendara.utils.IntentUtils;
import com.lannoria.rendara.utils.Logger;
import com.lannoria.rendara.utils.ToastUtils;
import com.lannoria.rendara.utils.ToolsUtils;
import com.lannoria.rendara.view.AlertView;
import com.lannoria.rendara.view.OnItemClickListener;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备管理
 */
public class DeviceManageActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = DeviceManageActivity.class.getSimpleName();
    private ImageView ivBreak;
    private TextView tvTitle;
    private RelativeLayout rlDeviceChange;
    private RelativeLayout rlDeviceUnbind;
    private RelativeLayout rlDeviceBind;
    /**
     * Care user code of the relative. It is sent as careUserCode in the unbind request and
     * forwarded to AddDeviceActivity; it is null when the extra is missing.
     */
    private String careCode = null;
    /**
     * Only used to choose which rows show; null or empty means no device is bound yet.
     */
    private String deviceId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manage);
        // Both extras must be read before assignViews, because row visibility there depends on
        // deviceId.
        careCode = getIntent().getStringExtra("careCode");
        deviceId = getIntent().getStringExtra("deviceId");
        assignViews();
    }

    private void assignViews() {
        ivBreak = (ImageView) findViewById(R.id.iv_break);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        rlDeviceChange = (RelativeLayout) findViewById(R.id.rl_device_change);
        rlDeviceUnbind = (RelativeLayout) findViewById(R.id.rl_device_unbind);
        rlDeviceBind = (RelativeLayout) findViewById(R.id.rl_device_bind);
        tvTitle.setText(getString(R.string.device_manager));
        ivBreak.setOnClickListener(this);
        rlDeviceChange.setOnClickListener(this);
        rlDeviceUnbind.setOnClickListener(this);
        rlDeviceBind.setOnClickListener(this);

        // TextUtils.isEmpty treats null and "" alike, so a missing extra shows only the bind row.
        if(TextUtils.isEmpty(deviceId)){
            rlDeviceChange.setVisibility(View.GONE);
            rlDeviceUnbind.setVisibility(View.GONE);
            rlDeviceBind.setVisibility(View.VISIBLE);
        }else{
            rlDeviceChange.setVisibility(View.VISIBLE);
            rlDeviceUnbind.setVisibility(View.VISIBLE);
            rlDeviceBind.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_break:
                IntentUtils.finish(this);
                break;
            case R.id.rl_device_change:
            // Binding a first device and changing the current one share one path: the same isSkip,
            // changeBind and careCode values go to AddDeviceActivity through
            // IntentUtils.startActivityAndFinish.
            case R.id.rl_device_bind:
                Bundle bundle=new Bundle();
                bundle.putBoolean("isSkip",false);
                bundle.putBoolean("changeBind",true);
                bundle.putString("careCode",careCode);
                IntentUtils.startActivityAndFinish(this,AddDeviceActivity.class,bundle);
                break;
            case R.id.rl_device_unbind:
                unBindDialog(careCode);
                break;
        }
    }

    /**
     * careUserCode is final so the anonymous dialog listener can capture it.
     */
    private void unBindDialog(final String careUserCode) {
        new AlertView(getString(android.R.string.dialog_alert_title),
                getString(R.string.is_unbind),
                getString(R.string.no), new String[]{getString(R.string.yes)}, null,
                this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // The yes string is the only entry in the other-buttons array, and position 0 is
                // taken as that confirmation; any other position does nothing.
                if (position==0){
                    Logger.e(TAG,"解绑设备");
                    unBindDevice(careUserCode);
                }
            }
        }).show();
    }

    /**
     * 解绑设备
     */
    private void unBindDevice(final String careUserCode) {
        // The body is {userCode, careUserCode}. On a fresh object accumulate stores each key as a
        // plain value, since neither key exists yet.
        JSONObject json=new JSONObject();
        UserTable userDto = UserManager.getInstance(this).getUserDto();
        try {
            json.accumulate("userCode", userDto.getUserCode());
            json.accumulate("careUserCode",careUserCode);
            Logger.e(TAG,"JSON:"+json);
            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.UNBIND_DEVICE.getValue(), new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Logger.e(TAG, "request:" + request);
                    // A network failure only shows a toast and leaves the screen open.
                    ToastUtils.showMessage(DeviceManageActivity.this,getString(R.string.net_bad));
                }

                @Override
                public void onResponse(String response) {
                    Logger.e(TAG,"response:"+response);
                    String returnCode = ToolsUtils.getReturnCode(response);
                    // Only return code "0" counts as success; any other code leaves the screen
                    // open with no message.
                    if ("0".equals(returnCode)) {
                        // The broadcast goes out before finishing, so the relative list reloads
                        // from the server with the device removed.
                        broadcastSend("refresh_device");
                        IntentUtils.finish(DeviceManageActivity.this);
                    }
                }
            }, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 发送广播
     *
     * @param action action
     */
    private void broadcastSend(String action) {
        // An implicit broadcast carrying only the action, with no extras.
        Intent inte = new Intent(action);
        sendBroadcast(inte);
    }
}
