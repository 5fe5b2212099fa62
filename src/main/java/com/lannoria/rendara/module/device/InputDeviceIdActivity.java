/*
 * Lets the user type a device number by hand, then checks it with the server in a chain where each
 * request starts inside the success callback of the one before. The steps are existence check,
 * then bind status and device type, then either opening FindDeviceActivity for a new binding or
 * sending a change-bind request. The changeBind, careCode and fromAddDevice extras read in
 * onCreate choose the branch. After a change-bind succeeds, fromAddDevice leads to a wifi-setting
 * check that shows a dialog or returns home; otherwise wifi devices go to WifiInterActivity and
 * the rest go home. A network failure toasts net_bad, and a returnCode other than "0" ends the
 * chain without any message, except in change-bind.
 */
package com.lannoria.rendara.module.device;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.http.OkHttpClientManager;
import com.lannoria.rendara.http.UserManager;
import com.lannoria.rendara.http.url.UserMethod;
import com.lannoria.rendara.http.url.HttpBaseUrl;
import com.lannoria.rendara.module.activity.HomeActivity;
import com.lannoria.rendara.module.wifi.WifiInterActivity;
import com.lannoria.rendara.utils.ActManager;
import com.lannoria.rendara.utils.IntentUtils;
import com.lannoria.rendara.utils.Logger;
import com.lannoria.rendara.utils.ToastUtils;
import com.lannoria.rendara.utils.ToolsUtils;

import java.io.IOException;
import java.util.regex.Pattern;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：类描述：到此页面说明没有找到二维码,自己输入id绑定新设备或者更换绑定设备<br>
 *          changeBind：半段是否是更换绑定设备吗：
 * <br>如果是更换绑定进来，则需要传入bundle去查询接口的id
 */
public class InputDeviceIdActivity extends BaseActivity implements View.OnClickListener {
    private EditText edt_inputdevice_id;
    /**
     * True when this screen replaces the device bound to another user; in that case
     * checkBindDevice calls changeBindDevice instead of opening FindDeviceActivity.
     */
    private boolean changeBind = false;
    /**
     * Needed only in the change-bind branch; if it is null or empty there, the chain stops with a
     * log line and the user gets no message.
     */
    private String careCode = ""; //关注的人的id
    private static final String TAG = "InputDeviceIdActivity";
    /**
     * Read only after a successful change-bind, to choose between the wifi-setting check and the
     * direct wifi/home navigation.
     */
    private boolean fromAddDevice = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inputdeviceid);
        changeBind = getIntent().getBooleanExtra("changeBind", false);
        careCode = getIntent().getStringExtra("careCode");
        fromAddDevice = getIntent().getBooleanExtra("fromAddDevice", false);
        initView();
    }

    private void initView() {
        edt_inputdevice_id = (EditText) this.findViewById(R.id.edt_inputdevice_id);
        this.findViewById(R.id.ibtn_inputdevice_back).setOnClickListener(this);
        this.findViewById(R.id.btn_inputdevice_bind).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_inputdevice_bind:
                // Trimmed first, so leading or trailing spaces do not fail the length check below.
                String deviceId = edt_inputdevice_id.getText().toString().trim();
                // 输入设备id不能为空，必须绑定。设备id的格式为12位数字和字母的组合
                if (!TextUtils.isEmpty(deviceId)) {
                    // Accepts exactly 12 hexadecimal characters, in either case. For example
                    // "A1b2C3d4E5f6" passes, while "A1B2C3D4E5G6" (G is not hex) and any 11- or
                    // 13-character input fail.
                    Pattern parent = Pattern.compile("^([0-9a-fA-F]{12})$");
                    if(parent.matcher(deviceId).matches()) {
                        // userDto comes from BaseActivity; it is loaded from UserManager only if
                        // it has not been loaded yet, and its user code starts the chain.
                        if (userDto == null) {
                            userDto = UserManager.getInstance(getApplicationContext()).getUserDto();
                        }
                        checkDeviceExists(userDto.getUserCode(), deviceId);
                    }else {
                        ToastUtils.showMessage(this, "设备号格式不符合规范");
                    }
                } else {
                    ToastUtils.showMessage(this, getString(R.string.text_inputdeviceid));
                }
                break;
            case R.id.ibtn_inputdevice_back:
                IntentUtils.finish(this);
                break;
            default:
                break;
        }
    }

    /**
     * 功能描述：检验设备是否存在
     */
    private void checkDeviceExists(final String userCode, final String deviceId){
        // Posts userCode and macId. On returnCode "0", a messsageBody of "N" means the number is
        // not a known device type. Any other body passes the same arguments on to checkBindDevice.
        // A JSONException from building or parsing is only printed, which ends the chain silently.
        JSONObject json = new JSONObject();
        try {
            json.accumulate("userCode", userCode);
            json.accumulate("macId", deviceId);
            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.CHECK_DEVICE_EXISTS.getValue(), new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Logger.e(TAG, "request:" + request);
                    ToastUtils.showMessage(InputDeviceIdActivity.this, getString(R.string.net_bad));
                }

                @Override
                public void onResponse(String response) {
                    Log.e("20170712", "response:" + response);
                    String returnCode = ToolsUtils.getReturnCode(response);
                    // Only "0" is handled; any other code drops the flow with no feedback.
                    if("0".equals(returnCode)){
                        try {
                            JSONObject json = new JSONObject(response);
                            String bindStatus = json.getString("messsageBody");
                            if(bindStatus.equals("N")){
                                ToastUtils.showMessage(InputDeviceIdActivity.this, getString(R.string.text_notdevicetype));
                            }else {
                                checkBindDevice(userCode, deviceId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The server's messsageBody doubles as status and device type. "false" means the device is
     * already bound, "unEnter" means it is not registered, and "no_home" is reported as not a
     * device type. Any other value is taken as the device type string. For example, a body of
     * "wifi" is passed on as deviceType "wifi", which changeBindDevice later compares against
     * "wifi".
     */
    private void checkBindDevice(final String userCode, final String deviceId) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("userCode", userCode);
            json.accumulate("macId", deviceId);

            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.CHECK_DEVICE_ISBINDNEW.getValue(), new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Logger.e(TAG, "request:" + request);
                    ToastUtils.showMessage(InputDeviceIdActivity.this, getString(R.string.net_bad));
                }

                @Override
                public void onResponse(String response) {
                    Log.e("20170712", "response:" + response);
                    String returnCode = ToolsUtils.getReturnCode(response);
                    if("0".equals(returnCode)){
                        try {
                            JSONObject json = new JSONObject(response);
                            // 先判断是否已经绑定
                            if (json.getString("messsageBody").equals("false")) {
                                ToastUtils.showMessage(InputDeviceIdActivity.this, getString(R.string.device_binded));
                            } else if(json.getString("messsageBody").equals("unEnter")){
                                ToastUtils.showMessage(InputDeviceIdActivity.this, getString(R.string.device_none));
                            }else if(json.getString("messsageBody").equals("no_home")){
                                ToastUtils.showMessage(InputDeviceIdActivity.this, getString(R.string.text_notdevicetype));
                            }else{
                                // Used only in the new-binding branch; the keys "qrcode" and
                                // "deviceType" match what FindDeviceActivity reads in onCreate.
                                Bundle bundle = new Bundle();
                                bundle.putString("qrcode", deviceId);
                                bundle.putString("deviceType", json.getString("messsageBody"));
                                // 检验完成 -->  发送更换绑定请求  or  跳转到下一步填写设备身份信息
                                if (changeBind) {
                                    // The change-bind request needs the other user's code; without
                                    // it nothing is sent.
                                    if (!TextUtils.isEmpty(careCode)) {
                                        changeBindDevice(userCode, careCode, deviceId, json.getString("messsageBody"));
                                    } else {
                                        Logger.e(TAG, "intent传值有误");
                                    }
                                } else {
                                    // 跳转到填写设备身份信息
                                    IntentUtils.startActivity(InputDeviceIdActivity.this, FindDeviceActivity.class, bundle);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * then 发送更换绑定请求
     */
    private void changeBindDevice(final String userCode, String careUserCode, final String deviceId, final String deviceType) {
        // Sends userCode, careUserCode and macId. deviceType is not sent; it is only used after
        // success, to pick the next screen.
        JSONObject json = new JSONObject();
        try {
            json.accumulate("userCode", userCode);
            json.accumulate("careUserCode", careUserCode);
            json.accumulate("macId", deviceId);
            Logger.e(TAG, "JSON:" + json);

            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.CHANGE_BIND_DEVICE.getValue(), new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Logger.e(TAG, "request:" + request);
                    ToastUtils.showMessage(InputDeviceIdActivity.this, getString(R.string.net_bad));
                }

                @Override
                public void onResponse(String response) {
                    Logger.e(TAG, "response:" + response);
                    String returnCode = ToolsUtils.getReturnCode(response);
                    if("0".equals(returnCode)){
                        // When the user came from the add-device flow, the wifi question is asked
                        // before leaving. Otherwise the device type alone decides the next screen.
                        if (fromAddDevice) {
                            // 添加设备功能跳转过来的，判断是否有设置wifi,如果没有wifi发送邀请成功则显示提示，否则返回首页
                            checkWifiSetting(userDto.getUserCode(), deviceId);
                        } else {
                            // A "wifi" device goes straight to WifiInterActivity. The early return
                            // skips the success toast and the jump home, and this screen stays
                            // open beneath it.
                            if(deviceType.equals("wifi")){
                                Bundle bundle = new Bundle();
                                bundle.putString("deviceId", deviceId);
                                bundle.putString("usercode", userCode);
                                IntentUtils.startActivity(InputDeviceIdActivity.this, WifiInterActivity.class, bundle);
                                return;
                            }
                            //更换绑定成功后跳转
                            ToastUtils.showMessage(InputDeviceIdActivity.this, getString(R.string.change_succ));
                            // The activities tracked by ActManager are finished first, so the
                            // HomeActivity started next opens without the binding screens under
                            // it.
                            ActManager.getAppManager().finishAllActivity();
                            IntentUtils.startActivity(InputDeviceIdActivity.this, HomeActivity.class);
                        }
                    }else if("300".equals(returnCode)){
                        // 300 shows nickname_exist and 400 shows text_notdevicetype; any other
                        // non-zero code is ignored.
                        ToastUtils.showMessage(InputDeviceIdActivity.this, getString(R.string.nickname_exist));
                    }else if("400".equals(returnCode)){
                        ToastUtils.showMessage(InputDeviceIdActivity.this, getString(R.string.text_notdevicetype));
                    }
                }
            }, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by checkWifiSetting and showSubmitDialog; a dialog button nulls it after dismissing,
     * and a new wifi check cancels any old dialog first.
     */
    private Dialog wifiDialog; // 展示wifi弹出框

    /**
     * A messsageBody of "N" means no wifi is set for the device, so the user is asked whether to
     * set it now. Any other value clears the tracked activities and goes home.
     */
    private void checkWifiSetting(final String userCode, final String macId) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("userCode", userCode);
            json.accumulate("macId", macId);

            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.CHECK_DEVICE_WIFISETTING.getValue(), new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Logger.e(TAG, "request:" + request);
                    ToastUtils.showMessage(InputDeviceIdActivity.this, getString(R.string.net_bad));
                }

                @Override
                public void onResponse(String response) {
                    String returnCode = ToolsUtils.getReturnCode(response);
                    if("0".equals(returnCode)){
                        try {
                            JSONObject json = new JSONObject(response);
                            String hasWifi = json.getString("messsageBody");

                            if(hasWifi.equals("N")){
                                // Cancelling the previous dialog before building a new one keeps
                                // repeated responses from stacking dialogs.
                                if (wifiDialog != null) {
                                    wifiDialog.cancel();
                                }
                                // showSubmitDialog already stores the new dialog in wifiDialog;
                                // assigning its return value here stores the same object.
                                wifiDialog = showSubmitDialog(userCode,macId);
                                wifiDialog.show();
                            }else {
                                ActManager.getAppManager().finishAllActivity();
                                IntentUtils.startActivity(InputDeviceIdActivity.this, HomeActivity.class);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Dialog showSubmitDialog(final String userCode, final String macId){
        // No title bar (the no_title style). The dialog is also stored in the field directly, so
        // both button listeners below can refer to it.
        wifiDialog = new Dialog(InputDeviceIdActivity.this, R.style.no_title);
        RelativeLayout linearLayout = new RelativeLayout(this);
        // With attachToRoot true, inflate returns the RelativeLayout parent rather than the
        // layout's own root, so that parent is what becomes the dialog content.
        View view = getLayoutInflater().inflate(R.layout.dialog_wifi_settingmessage,
                linearLayout, true);
        TextView tvshow = (TextView) view.findViewById(R.id.tv_settingwifi_tvcontent);
        tvshow.setText(getResources().getString(R.string.wifisetting_intertext));
        view.findViewById(R.id.btn_dialogmessage_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the dialog is not showing, the field is left as is, but the navigation below
                // still happens.
                if (wifiDialog.isShowing()) {
                    wifiDialog.dismiss();
                    wifiDialog = null;
                }
                // "Cancel" skips wifi setup: it clears the tracked activities and returns home.
                ActManager.getAppManager().finishAllActivity();
                IntentUtils.startActivity(InputDeviceIdActivity.this, HomeActivity.class);
            }
        });

        // "Submit" opens WifiInterActivity with the same deviceId/usercode keys as the wifi branch
        // of changeBindDevice; this screen is not finished.
        view.findViewById(R.id.btn_dialogmessage_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wifiDialog.isShowing()) {
                    wifiDialog.dismiss();
                    wifiDialog = null;
                }
                Bundle bundle = new Bundle();
                bundle.putString("deviceId", macId);
                bundle.putString("usercode", userCode);
                IntentUtils.startActivity(InputDeviceIdActivity.this,WifiInterActivity.class, bundle);
            }
        });
        // Outside touches are ignored, so the user must pick one of the two buttons to leave the
        // dialog.
        wifiDialog.setCanceledOnTouchOutside(false);
        wifiDialog.setContentView(view);
        return wifiDialog;
    }
}
