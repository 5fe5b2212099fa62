/*
 * Lets the user name a family member for a device, optionally pick and upload an avatar, and then
 * bind the device to that name on the server. Intent extras supply a preset name index, the device
 * id and the device type. The save button looks the name up first, which leads either to a new
 * binding or, after the user confirms, to moving an existing relative's binding. After a
 * successful binding, wifi-type devices may be sent to Wi-Fi setup, and other paths clear the
 * activity stack and open HomeActivity. The avatar path runs image picker, then token request,
 * then Qiniu upload, and stores the uploaded key in imgUrl, which bindDevice sends.
 */
package com.lannoria.rendara.module.device;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rendara.greendao.RelativeTable;
import com.rendara.greendao.RelativeTableDao;
import com.rendara.greendao.UserTable;
import com.google.gson.Gson;
import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.base.MyApplication;
import com.lannoria.rendara.bean.CareBean;
import com.lannoria.rendara.config.Constants;
import com.lannoria.rendara.http.OkHttpClientManager;
import com.lannoria.rendara.http.UserManager;
import com.lannoria.rendara.http.url.UserMethod;
import com.lannoria.rendara.http.url.HttpBaseUrl;
import com.lannoria.rendara.module.activity.HomeActivity;
import com.lannoria.rendara.module.wifi.WifiInterActivity;
import com.lannoria.rendara.utils.ActManager;
import com.lannoria.rendara.utils.BitmapUtils;
import com.lannoria.rendara.utils.CheckUtils;
import com.lannoria.rendara.utils.ConditionsUtils;
import com.lannoria.rendara.utils.DialogUtils;
import com.lannoria.rendara.utils.IntentUtils;
import com.lannoria.rendara.utils.Logger;
import com.lannoria.rendara.utils.ToastUtils;
import com.lannoria.rendara.utils.ToolsUtils;
import com.lannoria.rendara.view.AlertView;
import com.lannoria.rendara.view.OnItemClickListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyCountActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "FamilyCountActivity";
    private ImageView ivBreak;
    private TextView tvTitle;
    private TextView tvRight;
    private ScrollView scroll;
    private EditText etRemark;
    private ImageView ivHeadImg;
    /**
     * Preset index from the intent. Values 1 to 6 fill the name field with a stock relation label,
     * and any other value, including the default 0, leaves it empty.
     */
    private int familyName = 0;
    /**
     * Sent as macId in every bind, change-bind and Wi-Fi check request, and passed on to
     * WifiInterActivity.
     */
    private String deviceId = null;
    /**
     * Only the exact value "wifi" leads to the Wi-Fi branches after a bind or change-bind. Every
     * other value goes to HomeActivity.
     */
    private String deviceType = "";
    private Dialog cameraDialog;
    /**
     * Holds the upload key once a Qiniu upload reports status 200. Until then it is the empty
     * string, and bindDevice sends it as userImg as it is, so an avatar counts only if its upload
     * finished before the save.
     */
    private String imgUrl = "";
    /**
     * Created in assignViews and recreated in getQiNiuToken if it is null. It stays on screen from
     * the token request until that request fails or the upload completes.
     */
    private Dialog loadingDialog = null;
    /**
     * Holds at most one Wi-Fi setup prompt. checkWifiSetting cancels any earlier prompt before it
     * builds a new one, and the prompt's buttons set the field back to null.
     */
    private Dialog wifiDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_count);
        // Missing extras give 0 for familyName. For the strings they give null, so deviceType has
        // no "wifi" match.
        familyName = getIntent().getIntExtra("familyName", 0);
        deviceId = getIntent().getStringExtra("deviceId");
        deviceType = getIntent().getStringExtra("deviceType");
        assignViews();
    }

    private void assignViews() {
        ivBreak = (ImageView) findViewById(R.id.iv_break);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        scroll = (ScrollView) findViewById(R.id.scroll);
        ivHeadImg = (ImageView) findViewById(R.id.iv_head_img);
        loadingDialog = DialogUtils.getLoadingDialog(this, getString(R.string.loading));
        etRemark = (EditText) findViewById(R.id.et_remark);
        etRemark.addTextChangedListener(new EditChangedListener());
        etRemark.setFocusable(true);
        etRemark.setFocusableInTouchMode(true);
        // Focus is taken straight away, but the keyboard is opened only after 900 ms. After that,
        // message 1 scrolls the ScrollView to the bottom so the field stays visible above the
        // keyboard.
        etRemark.requestFocus();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) etRemark.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etRemark, 0);
                mHandler.sendEmptyMessage(1);
            }
        }, 900);
        // Prefills the field from the preset index, for example 3 gives the mom label. The
        // selection call after the switch puts the cursor at the end of whatever text is now in
        // the field.
        switch (familyName) {
            case 1:
                etRemark.setText(getString(R.string.meself));
                break;
            case 2:
                etRemark.setText(getString(R.string.dad));
                break;
            case 3:
                etRemark.setText(getString(R.string.mom));
                break;
            case 4:
                etRemark.setText(getString(R.string.lover));
                break;
            case 5:
                etRemark.setText(getString(R.string.son));
                break;
            case 6:
                etRemark.setText(getString(R.string.daughter));
                break;
            default:
                break;
        }
        etRemark.setSelection(etRemark.getText().length());
        ivBreak.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.new_family_count));
        tvRight.setOnClickListener(this);
        ivBreak.setOnClickListener(this);
        ivHeadImg.setOnClickListener(this);
    }
    /**
     * Caps the name length as the user types. The cap is 10 characters when the language is CN, TW
     * or HK, and 30 characters otherwise.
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
            // Reads the field itself instead of s. For example, 12 characters under CN are cut to
            // the first 10 and the cursor moves to the end. That setText fires this method again,
            // but now the length is within the cap, so it stops after one pass.
            String data = etRemark.getText().toString();
            String languages = ConditionsUtils.getLanguages();
            if (languages.equals("CN") || languages.equals("TW") || languages.equals("HK")) {
                if (data.length() > 10) {
                    Toast.makeText(getApplicationContext(), R.string.Mine_nickName_wrong, Toast.LENGTH_SHORT).show();
                    String substring = data.substring(0, 10);
                    etRemark.setText(substring);
                    etRemark.setSelection(substring.length());
                }
            } else {
                if (data.length() > 30) {
                    Toast.makeText(getApplicationContext(), R.string.Mine_nickName_wrong, Toast.LENGTH_SHORT).show();
                    String substring = data.substring(0, 30);
                    etRemark.setText(substring);
                    etRemark.setSelection(substring.length());
                }
            }
        }
    }

    /**
     * Created when the activity is built, so it handles messages on the main thread's looper. Only
     * what == 1 has a case, which scrolls to the bottom.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    scroll.fullScroll(ScrollView.FOCUS_DOWN);
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_break:
                IntentUtils.finish(this);
                break;
            case R.id.iv_head_img:
                // Request code SELECT_IMG must match the case in onActivityResult that receives
                // the chosen image.
                IntentUtils.startActivityForResult(this, SelectHeadImgActivity.class, Constants.SELECT_IMG);
                break;
            case R.id.tv_right:
                // The name is trimmed before it is checked. It goes to the server only if
                // verifyNickname accepts it, together with the code of the logged-in user.
                String trim = etRemark.getText().toString().trim();
                if (CheckUtils.verifyNickname(this, trim)) {
                    UserTable userDto = UserManager.getInstance(this).getUserDto();
                    selectRelative(userDto.getUserCode(), trim, deviceId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * On the first call the dialog is built and shown in the first block, so the second check is
     * false. On later calls the dialog is reused and shown again only if it is hidden.
     */
    private void showSetPhoto() {
        if (cameraDialog == null) {
            cameraDialog = DialogUtils.getCameraOrImage(this);
            cameraDialog.setCanceledOnTouchOutside(true);
            cameraDialog.show();
        }
        if (cameraDialog != null && !cameraDialog.isShowing()) {
            cameraDialog.show();
        }
    }


    /**
     * Uses the greenDAO session held by the application. The DAO is fetched again on each call
     * instead of being kept in a field.
     */
    private RelativeTableDao getRelativeInfoDao() {
        return MyApplication.getInstance().getDaoSession().getRelativeTableDao();
    }

    /**
     * First step of saving. It asks the server whether this user already has a relative with this
     * name. Only return code "0" is acted on. An empty messsageBody means there is no such
     * relative, so a new binding is made. A non-empty body gives the existing relative's codes for
     * a change-bind offer.
     */
    private void selectRelative(String userCode, final String name, final String deviceId) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("userCode", userCode);
            json.accumulate("careUserName", name);
            Logger.e(TAG, "json:" + json);
            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.FIND_RELATIVE_BY_NAME.getValue(),
                    new OkHttpClientManager.StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Logger.e(TAG, "request:" + request);
                            ToastUtils.showMessage(FamilyCountActivity.this, getString(R.string.net_bad));
                        }

                        @Override
                        public void onResponse(String response) {
                            Logger.e(TAG, "response:findrelative:" + response);
                            String returnCode = ToolsUtils.getReturnCode(response);
                            if ("0".equals(returnCode)) {
                                Gson gson = new Gson();
                                CareBean rela = gson.fromJson(response, CareBean.class);
                                final CareBean.MesssageBodyBean body = rela.getMesssageBody();
                                Logger.e(TAG, "body:" + body);
                                if (body == null) {
                                    Logger.e(TAG, "绑定新设备");
                                    // Passes the current imgUrl, which is empty unless an avatar
                                    // upload has already finished.
                                    bindDevice(userCode, name, deviceId, imgUrl);
                                } else {
                                    Logger.e(TAG, "换绑设备");
                                    showChangeBindDialog(body.getUserCode(), body.getCareUserCode(), deviceId);
                                }
                            }
                        }
                    }, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether to move the device to the existing relative. Only position 0 in the AlertView
     * callback calls changeBindDevice, and any other choice just closes the dialog.
     */
    private void showChangeBindDialog(final String userCode, final String careUserCode, final String deviceId) {
        new AlertView(getString(android.R.string.dialog_alert_title), getString(R.string.user_exits)
                , getString(R.string.no), new String[]{getString(R.string.yes)}, null, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    Logger.e(TAG, "dialog换绑设备");
                    changeBindDevice(userCode, careUserCode, deviceId);
                }
            }
        }).show();
    }

    /**
     * Creates the relative for this device on the server. On return code "0" it saves the returned
     * record in the local RelativeTable and then moves on. Code 300 shows that the name exists,
     * and code 400 shows the not-this-device-type message.
     */
    private void bindDevice(String userCode, String careUserName, final String deviceId, String img) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("userCode", userCode);
            json.accumulate("careUserName", careUserName);
            json.accumulate("macId", deviceId);
            json.accumulate("userImg", img);
            Logger.e(TAG, "新建亲友json:" + json);
            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.BIND_DEVICE.getValue(),
                    new OkHttpClientManager.StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Logger.e(TAG, "request:" + request);
                            ToastUtils.showMessage(FamilyCountActivity.this, getString(R.string.net_bad));
                        }

                        @Override
                        public void onResponse(String response) {
                            Logger.e(TAG, "response:" + response);
                            String returnCode = ToolsUtils.getReturnCode(response);
                            if ("0".equals(returnCode)) {
                                try {
                                    // The fields are read from the top level of the response. If
                                    // any of them is missing, a JSONException skips the insert,
                                    // but the navigation below still runs.
                                    JSONObject json = new JSONObject(response);
                                    RelativeTable info = new RelativeTable();
                                    info.setMacId(json.getString("macId"));
                                    info.setUserCode(json.getString("userCode"));
                                    info.setCareUserName(json.getString("careUserName"));
                                    info.setCareUserCode(json.getString("careUserCode"));
                                    info.setUserImgUrl(json.getString("userImgUrl"));
                                    info.setUserImg(json.getString("userImg"));
                                    long insert = getRelativeInfoDao().insert(info);
                                    Logger.e(TAG, "insert:" + insert);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                //判断跳转WIfi设备或者其他设备设置
                                if (deviceType.equals("wifi")) {
                                    isWifiDevice = true;
                                    checkWifiSetting(userDto.getUserCode());
                                } else {
                                    isWifiDevice = false;
                                    ActManager.getAppManager().finishAllActivity();
                                    IntentUtils.startActivity(FamilyCountActivity.this, HomeActivity.class);
                                }
                            } else if ("300".equals(returnCode)) {
                                ToastUtils.showMessage(FamilyCountActivity.this, getString(R.string.nickname_exist));
                            } else if ("400".equals(returnCode)) {
                                ToastUtils.showMessage(FamilyCountActivity.this, getString(R.string.text_notdevicetype));
                            }
                        }
                    }, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isWifiDevice = false;
    /**
     * Asks the server whether the device already has Wi-Fi set up. Only a "0" response whose
     * messsageBody is exactly "N" shows the setup prompt. Any other body, a JSON error or a
     * non-"0" code all go to HomeActivity. A network failure only shows a toast and stays here.
     */
    private void checkWifiSetting(final String userCode) {
        JSONObject json=new JSONObject();
        try {
            json.accumulate("userCode",userCode);
            json.accumulate("macId",deviceId);
            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.CHECK_DEVICE_WIFISETTING.getValue(),
                    new OkHttpClientManager.StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Logger.e(TAG, "request:" + request);
                            ToastUtils.showMessage(FamilyCountActivity.this, getString(R.string.net_bad));
                        }

                        @Override
                        public void onResponse(String response) {
                            String returnCode= ToolsUtils.getReturnCode(response);
                            if ("0".equals(returnCode)){
                                try {
                                    JSONObject json1=new JSONObject(response);
                                    String messsageBody = json1.getString("messsageBody");
                                    if (messsageBody.equals("N")) {
                                        if (wifiDialog != null) {
                                            wifiDialog.cancel();
                                        }
                                        wifiDialog = showSubmitDialog(userCode);
                                        wifiDialog.show();
                                    }else {
                                        ActManager.getAppManager().finishAllActivity();
                                        IntentUtils.startActivity(FamilyCountActivity.this, HomeActivity.class);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ActManager.getAppManager().finishAllActivity();
                                    IntentUtils.startActivity(FamilyCountActivity.this, HomeActivity.class);
                                }
                            }else {
                                ActManager.getAppManager().finishAllActivity();
                                IntentUtils.startActivity(FamilyCountActivity.this, HomeActivity.class);
                            }

                        }
                    },json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the Wi-Fi setup prompt and also stores it in wifiDialog, so the button handlers can
     * dismiss it through that field. Touching outside the dialog does not close it, so the user
     * must pick a button. Cancel clears the activity stack and goes home. Submit opens
     * WifiInterActivity with deviceId and usercode, and leaves the stack as it is.
     */
    private Dialog showSubmitDialog(final String userCode) {
        wifiDialog = new Dialog(this, R.style.no_title);
        RelativeLayout linearLayout = new RelativeLayout(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_wifi_settingmessage, linearLayout, true);
        TextView tvshow = (TextView) view.findViewById(R.id.tv_settingwifi_tvcontent);
        tvshow.setText(getResources().getString(R.string.wifisetting_intertext));
        view.findViewById(R.id.btn_dialogmessage_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wifiDialog.isShowing()) {
                    wifiDialog.dismiss();
                    wifiDialog = null;
                }
                ActManager.getAppManager().finishAllActivity();
                IntentUtils.startActivity(FamilyCountActivity.this, HomeActivity.class);
            }
        });
        view.findViewById(R.id.btn_dialogmessage_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wifiDialog.isShowing()) {
                    wifiDialog.dismiss();
                    wifiDialog = null;
                }
                Bundle bundle=new Bundle();
                bundle.putString("deviceId",deviceId);
                bundle.putString("usercode",userCode);
                IntentUtils.startActivity(FamilyCountActivity.this, WifiInterActivity.class,bundle);
            }
        });
        wifiDialog.setCanceledOnTouchOutside(false);
        wifiDialog.setContentView(view);
        return wifiDialog;
    }

    /**
     * Moves the device to the existing relative found by selectRelative. For a wifi device it
     * opens WifiInterActivity straight away with only deviceId in the bundle, with no usercode and
     * no Wi-Fi check. For other devices it goes home. Codes 300 and 400 show the same messages as
     * in bindDevice.
     */
    private void changeBindDevice(String userCode, String careUserCode, final String deviceId) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("userCode", userCode);
            json.accumulate("careUserCode", careUserCode);
            json.accumulate("macId", deviceId);
            Logger.e(TAG, "JSON:" + json);
            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.CHANGE_BIND_DEVICE.getValue(),
                    new OkHttpClientManager.StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Logger.e(TAG, "request:" + request);
                            ToastUtils.showMessage(FamilyCountActivity.this, getString(R.string.net_bad));
                        }

                        @Override
                        public void onResponse(String response) {
                            Logger.e(TAG, "response:" + response);
                            String returnCode = ToolsUtils.getReturnCode(response);
                            if ("0".equals(returnCode)) {
                                if (deviceType.equals("wifi")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("deviceId", deviceId);
                                    IntentUtils.startActivity(FamilyCountActivity.this, WifiInterActivity.class, bundle);
                                } else {
                                    ActManager.getAppManager().finishAllActivity();
                                    IntentUtils.startActivity(FamilyCountActivity.this, HomeActivity.class);
                                }
                            } else if ("300".equals(returnCode)) {
                                ToastUtils.showMessage(FamilyCountActivity.this, getString(R.string.nickname_exist));
                            } else if ("400".equals(returnCode)) {
                                ToastUtils.showMessage(FamilyCountActivity.this, getString(R.string.text_notdevicetype));
                            }
                        }
                    }, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MY_PERMISSIONS_REQUEST_CAMERA is the permission request used for the photo dialog. Other
        // request codes go to the base class.
        if (requestCode == Constants.MY_PERMISSIONS_REQUEST_CAMERA) {
            // Only the first grant result decides whether the photo dialog opens.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showSetPhoto();
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. Any return for request SELECT_IMG updates the avatar and
        // starts an upload.
        switch (requestCode) {
            case Constants.SELECT_IMG:
                Bitmap imgBitmap;
                // When no data comes back, a bundled default image is used, so the avatar is still
                // replaced and uploaded.
                if (data != null) {
                    imgBitmap = data.getParcelableExtra("imgBitmap");
                } else {
                    imgBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.koala_small);
                }
                ivHeadImg.setImageBitmap(BitmapUtils.toRoundBitmap(imgBitmap));
                Logger.e(TAG, "shoudaozhaopian:" + imgBitmap);
                getQiNiuToken(imgBitmap);
                break;
        }
    }

    /**
     * First step of the avatar upload. The loading dialog is shown here and dismissed on a network
     * failure, on a non-"0" code or on bad JSON. Otherwise it stays up until upDateImage's
     * completion handler closes it.
     */
    public void getQiNiuToken(final Bitmap bitmap) {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.getLoadingDialog(this, getString(R.string.loading));
        }
        loadingDialog.show();
        OkHttpClientManager.getAsynWithHeader(HttpBaseUrl.BASE_URL + UserMethod.GET_QINIU_TOKEN.getValue(), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Logger.e(TAG, "request:" + request);
                loadingDialog.dismiss();
                ToastUtils.showMessage(FamilyCountActivity.this, getString(R.string.net_bad));
            }

            @Override
            public void onResponse(String response) {
                Logger.e(TAG, "response:" + response);
                String returnCode = ToolsUtils.getReturnCode(response);
                // Without a key and token nothing is uploaded, so the dialog ends here.
                if (!"0".equals(returnCode)) {
                    loadingDialog.dismiss();
                } else {
                    try {
                        JSONObject json = new JSONObject(response);
                        // messsageBody holds a JSON string and not a nested object, so it is
                        // parsed a second time to get key and token.
                        JSONObject ja = new JSONObject(json.getString("messsageBody"));
                        String key = ja.getString("key");
                        String token = ja.getString("token");
                        Logger.e(TAG, "key:" + key);
                        upDateImage(bitmap, key, token);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }


    /**
     * Uploads the bitmap bytes under the server-issued key, with the token as credentials. The
     * same address is used for both service entries of the Zone. Only status 200 stores the key in
     * imgUrl for a later bindDevice. Any other status shows a toast, and the previous imgUrl
     * stays.
     */
    private void upDateImage(Bitmap bitmap, final String key, final String token) {
        // The rendara.server setting points the upload at that server instead of the SDK's hosts.
        String server = System.getProperty("rendara.server");
        UploadManager uploadManager = server == null || server.isEmpty() ? new UploadManager() : new UploadManager(new Configuration.Builder()
                .zone(new Zone(new ServiceAddress(server), new ServiceAddress(server))).build());
        byte[] bytes = BitmapUtils.convertBitmapToBytes(bitmap);
        Logger.e(TAG, "kaishishangchuan:url:;key:" + key);
        uploadManager.put(bytes, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject jsonObject) {
                        // Checked here because the dialog may already be closed by the time the
                        // upload finishes.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Logger.e(TAG, "上传结果:" + key + ";info:" + info + ";json:" + jsonObject);
                        if (info.statusCode == 200) {
                            imgUrl = key;
                            Logger.e(TAG, "新建亲友key:" + imgUrl);
                        } else {
                            Toast.makeText(getApplication(), "上传失败", Toast.LENGTH_LONG).show();
                        }
                    }
                }, null);
    }


}
