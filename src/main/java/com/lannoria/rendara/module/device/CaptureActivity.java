/*
 * Scans a QR code from the live camera preview or from a picture returned by PhotoActivity, and
 * accepts only text of exactly 12 hex digits as a device id. A valid id starts a chain of server
 * calls: checkDeviceExists, then checkBindDevice, then either FindDeviceActivity or, when
 * changeBind is set, changeBindDevice and possibly checkWifiSetting with its dialog. The camera is
 * opened only once a surface exists, and the capture handler exists only between a successful
 * initCamera and onPause. Picture scans run on a worker thread and report back through mHandler,
 * which also deletes the picked file.
 */
package com.lannoria.rendara.module.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.http.OkHttpClientManager;
import com.lannoria.rendara.http.UserManager;
import com.lannoria.rendara.http.url.UserMethod;
import com.lannoria.rendara.http.url.HttpBaseUrl;
import com.lannoria.rendara.module.activity.HomeActivity;
import com.lannoria.rendara.module.wifi.WifiInterActivity;
import com.lannoria.rendara.utils.ActManager;
import com.lannoria.rendara.utils.DialogUtils;
import com.lannoria.rendara.utils.IntentUtils;
import com.lannoria.rendara.utils.Logger;
import com.lannoria.rendara.utils.ToastUtils;
import com.lannoria.rendara.utils.ToolsUtils;
import com.zxing.android.camera.CameraManager;
import com.zxing.android.decoding.CaptureActivityHandler;
import com.zxing.android.decoding.InactivityTimer;
import com.zxing.android.decoding.RGBLuminanceSource;
import com.zxing.android.view.ViewfinderView;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码扫描
 */
public class CaptureActivity extends BaseActivity implements
        SurfaceHolder.Callback, View.OnClickListener {
    /**
     * 返回扫出的结果
     **/
    public static final String QR_RESULT = "RESULT";
    /**
     * Used both as the request code for PhotoActivity and as the Message.what that carries a
     * decoded picture's text to mHandler.
     */
    public static final int TO_GALLERY_REQUEST = 17;
    public static final int TO_INPUTDEVICEID_REQUEST = 20;

    public final String TAG = "CaptureActivity";

    /**
     * Created by initCamera only after the camera opens and cleared in onPause. While it is null,
     * restartPreviewAfterDelay does nothing.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * Tracks whether the preview surface currently exists, so onResume can open the camera at once
     * instead of waiting for surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * Only ever set to null in this class, as is characterSet, so the capture handler always
     * receives null for both.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private static final long VIBRATE_DURATION = 200L;
    private boolean vibrate;
    private SurfaceView surfaceView;
    /**
     * When true, a checked device is rebound to careCode through changeBindDevice instead of
     * opening FindDeviceActivity.
     */
    private boolean changeBind = false;// 是否来自更换设备
    private boolean fromHome = false;
    private String careCode = null;// 关联人的UserCode
    /**
     * Decides whether a successful rebind goes on to checkWifiSetting.
     */
    private boolean fromAddDevice = false;// 是否来自AddDeviceActivity
    private ImageButton ibQuestion;

    /**
     * Shown while a picked image is being decoded and dismissed by mHandler on either result
     * message.
     */
    private Dialog loadingDialog;

    /**
     * Written in onActivityResult, read by the worker thread, and deleted by mHandler after each
     * message it handles.
     */
    private String photo_path;

    CameraManager cameraManager;

    /**
     * Holds at most one Wi-Fi prompt. checkWifiSetting cancels any earlier one before building a
     * new one.
     */
    private Dialog wifiDialog;

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        // Rewinds to the start so the next start() plays the whole beep again.
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Built with the no-argument Handler constructor while the activity is created, so it runs on
     * that thread's looper. This lets the worker thread in onActivityResult hand results back for
     * UI work.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Any message ends the scan, so the loading dialog is closed first, whatever the
            // outcome.
            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            switch (msg.what) {
                // The message carries the raw decoded text. Unlike handleDecode, it is not trimmed
                // or stripped of newlines, so it must be exactly 12 hex digits as decoded.
                case TO_GALLERY_REQUEST:
                    String data = (String) msg.obj;

                    if (!TextUtils.isEmpty(data)) {

                        // Matches exactly 12 hex digits with no separators. For example,
                        // "A1B2C3D4E5F6" passes, while "A1:B2:C3:D4:E5:F6" or 11 digits do not and
                        // are silently ignored.
                        String macPattern = "^([0-9a-fA-F]{12})$";

                        Pattern pa = Pattern.compile(macPattern);
                        Matcher m = pa.matcher(data);
                        if (m.matches()) {
                            // 检查设备类型
                            if (userDto == null) {
                                // userDto is loaded lazily from UserManager the first time a code
                                // is accepted.
                                userDto = UserManager.getInstance(CaptureActivity.this.getApplicationContext()).getUserDto();
                            }
                            checkDeviceExists(userDto.getUserCode(), data);
                        }
                    }
                    break;

                // Sent by the worker thread when scanningImage returned null.
                case 153:
                    ToastUtils.showMessage(getApplicationContext(), getString(R.string.qr_scan_no));
                    break;
            }

            // Runs after both message kinds, so the picked file is removed whether or not a code
            // was found.
            File file = photo_path == null ? null : new File(photo_path);
            if (file != null && file.exists()) {
                file.delete();
            }

        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // careCode is read only for a rebind. In other cases it stays null and is passed on as
        // null to InputDeviceIdActivity.
        changeBind = getIntent().getBooleanExtra("changeBind", false);
        if (changeBind) {
            careCode = getIntent().getStringExtra("careCode");
        }

        fromAddDevice = getIntent().getBooleanExtra("fromAddDevice", false);

        fromHome = getIntent().getBooleanExtra("fromHome", false);
        setContentView(R.layout.activity_capture);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinderview);
        ImageButton backButton = (ImageButton) findViewById(R.id.backButton);

        ibQuestion = (ImageButton) findViewById(R.id.ib_question);

        // The help button is shown only when the caller set fromHome. It stays INVISIBLE rather
        // than GONE, so the layout keeps its space.
        if (fromHome) {
            ibQuestion.setVisibility(View.VISIBLE);
        } else {
            ibQuestion.setVisibility(View.INVISIBLE);
        }

        backButton.setOnClickListener(this);
        ibQuestion.setOnClickListener(this);

        findViewById(R.id.bt_cap).setOnClickListener(this);
        findViewById(R.id.bt_inputdevice).setOnClickListener(this);

        // Keeps the display awake while the camera is aiming.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        hasSurface = false;
        // hasSurface starts false so the first onResume registers the surface callback instead of
        // opening the camera.
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces portrait before the CameraManager is built, so the preview is set up for that
        // orientation.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // A new CameraManager is made on each resume, because onPause closes the previous driver.
        cameraManager = new CameraManager(getApplication());
        viewfinderView.setCameraManager(cameraManager);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface survived the pause, surfaceCreated will not fire again, so the camera is
        // opened directly. Otherwise this activity waits for the callback.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Required for camera preview on old platform versions. Newer versions set this type
            // themselves.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        // The beep is turned off in silent or vibrate ringer modes. Vibration is always enabled on
        // resume.
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the capture handler and drops it, so pending restarts become no-ops and initCamera
        // builds a fresh one on resume.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        // Releases the camera so other apps can use it while this activity is paused.
        cameraManager.closeDriver();
    }

    /**
     * Releases the beep player and stops the inactivity timer only at destroy time. Both are
     * reused across pause and resume.
     */
    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Opens the camera on the given surface. Any open failure returns quietly with handler left
     * null, so no decoding starts and restarts do nothing.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            cameraManager.openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // Only one capture handler is created per open session. One left over from before onPause
        // has already been cleared.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    /**
     * Guarded by hasSurface so a repeated callback does not open the camera twice.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Gets a decoded camera result. It beeps and vibrates before any validation, so even rejected
     * text gives feedback. Text that is not a 12-digit hex id is dropped without a request or a
     * restart being made here.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        if (!TextUtils.isEmpty(rawResult.getText())) {

            // Removes every newline and then trims surrounding blanks. For example, "
            // A1B2C3D4E5F6\n" becomes "A1B2C3D4E5F6" and then matches.
            String data = rawResult.getText().toString().replace("\n", "").trim();

            String macPattern = "^([0-9a-fA-F]{12})$";

            Pattern pa = Pattern.compile(macPattern);
            Matcher m = pa.matcher(data);
            if (m.matches()) {
                // 检查设备类型
                if (userDto == null) {
                    userDto = UserManager.getInstance(CaptureActivity.this).getUserDto();
                }
                // Starts the server chain with the current user's code and the scanned id.
                checkDeviceExists(userDto.getUserCode(), data);
            }
        }
    }

    /**
     * Asks the server whether the scanned id is a known device. The body is {"userCode", "macId"},
     * and accumulate on a fresh object acts like put. A "0" status with messsageBody "N" shows a
     * wrong-type toast. Any other body on "0" moves on to checkBindDevice. Other statuses, and
     * replies without messsageBody, end the chain silently.
     */
    private void checkDeviceExists(String userCode, String deviceId) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("userCode", userCode);
            json.accumulate("macId", deviceId);
            OkHttpClientManager.StringCallback stringCallback = new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Logger.e(TAG, "request:" + request);
                    ToastUtils.showMessage(CaptureActivity.this,
                            getString(R.string.net_bad));
                }

                @Override
                public void onResponse(String response) {
                    Log.e("20170712", "response:" + response);

                    String status = ToolsUtils.getReturnCode(response);

                    if ("0".equals(status)) {
                        JSONObject json1;

                        try {
                            json1 = new JSONObject(response);

                            // getString throws JSONException when messsageBody is missing. That is
                            // caught below and only printed.
                            if (json1.getString("messsageBody").equals("N")) {
                                ToastUtils.showMessage(CaptureActivity.this,
                                        getString(R.string.text_notdevicetype));
                            } else {
                                checkBindDevice(userCode, deviceId);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }
            };
            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.CHECK_DEVICE_EXISTS.getValue(),
                    stringCallback, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks whether the device can be bound by this user. For "false" and "unEnter", a toast is
     * shown and the camera is restarted after 2000 ms. "no_home" only shows a toast. Any other
     * messsageBody is taken as the device type and passed on.
     */
    private void checkBindDevice(String userCode, String deviceId) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("userCode", userCode);
            json.accumulate("macId", deviceId);
            OkHttpClientManager.StringCallback stringCallback = new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Logger.e(TAG, "request:" + request);
                    ToastUtils.showMessage(CaptureActivity.this,
                            getString(R.string.net_bad));
                }

                @Override
                public void onResponse(String response) {
                    Log.e("20170712", "response:" + response);

                    String status = ToolsUtils.getReturnCode(response);

                    if ("0".equals(status)) {
                        JSONObject json1;

                        try {
                            json1 = new JSONObject(response);

                            if (json1.getString("messsageBody").equals("false")) {
                                ToastUtils.showMessage(CaptureActivity.this,
                                        getString(R.string.device_binded));
                                // Restarting lets the user scan another code. It only works while
                                // the capture handler still exists.
                                restartPreviewAfterDelay(2000L);
                            } else if (json1.getString("messsageBody").equals("unEnter")) {
                                ToastUtils.showMessage(CaptureActivity.this,
                                        getString(R.string.device_none));
                                restartPreviewAfterDelay(2000L);
                            } else if (json1.getString("messsageBody").equals("no_home")) {
                                // Unlike the two cases above, no restart is requested here.
                                ToastUtils.showMessage(CaptureActivity.this,
                                        getString(R.string.text_notdevicetype));
                            } else {
                                // The bundle is only used by the FindDeviceActivity branch. A
                                // rebind passes the type directly instead.
                                Bundle bundle = new Bundle();
                                bundle.putString("qrcode", deviceId);
                                bundle.putString("deviceType",
                                        json1.getString("messsageBody"));
                                if (changeBind) {
                                    // 换绑

                                    if (!TextUtils.isEmpty(careCode)) {
                                        // A rebind needs the related user's code from the intent.
                                        // Without it, the chain stops after logging.
                                        changeBindDevice(userCode, careCode,
                                                deviceId,
                                                json1.getString("messsageBody"));
                                    } else {
                                        Logger.e(TAG, "intent传值有误");
                                    }

                                } else {
                                    // The normal add-device path hands the id as "qrcode" and the
                                    // type as "deviceType" to FindDeviceActivity.
                                    IntentUtils.startActivity(
                                            CaptureActivity.this,
                                            FindDeviceActivity.class, bundle);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }
            };
            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.CHECK_DEVICE_ISBINDNEW.getValue(),
                    stringCallback, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebinds deviceId from userCode to careUserCode. On status "0" there are three outcomes:
     * callers from the add-device flow go on to the Wi-Fi check, "wifi" devices open
     * WifiInterActivity, and all other types clear the activity stack and return to HomeActivity.
     * Statuses "300" and "400" show toasts, and any other status is ignored.
     */
    private void changeBindDevice(String userCode, String careUserCode,
                                  final String deviceId, final String deviceType) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("userCode", userCode);
            json.accumulate("careUserCode", careUserCode);
            json.accumulate("macId", deviceId);
            Logger.e(TAG, "JSON:" + json);
            OkHttpClientManager.StringCallback stringCallback = new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Logger.e(TAG, "request:" + request);
                    ToastUtils.showMessage(CaptureActivity.this,
                            getString(R.string.net_bad));
                }

                @Override
                public void onResponse(String response) {
                    Logger.e(TAG, "response:" + response);

                    String status = ToolsUtils.getReturnCode(response);

                    if ("0".equals(status)) {
                        // This branch reads userDto's code rather than the userCode argument. In
                        // the chain from handleDecode or mHandler, both hold the same value.
                        if (fromAddDevice) {
                            // 判断是否绑定wifi
                            checkWifiSetting(userDto.getUserCode(), deviceId);
                        } else {
                            if (deviceType.equals("wifi")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("deviceId", deviceId);

                                bundle.putString("usercode", userCode);
                                IntentUtils.startActivity(CaptureActivity.this,
                                        WifiInterActivity.class, bundle);
                            } else {
                                ToastUtils.showMessage(CaptureActivity.this,
                                        getString(R.string.change_succ));

                                // The activity stack is cleared before HomeActivity is opened, so
                                // the user cannot go back into the scan flow.
                                ActManager.getAppManager().finishAllActivity();
                                IntentUtils.startActivity(CaptureActivity.this,
                                        HomeActivity.class);
                            }
                        }

                    } else if ("300".equals(status)) {
                        // A "300" status is reported with the nickname-exists message.
                        ToastUtils.showMessage(CaptureActivity.this,
                                getString(R.string.nickname_exist));
                    } else if ("400".equals(status)) {
                        ToastUtils.showMessage(CaptureActivity.this,
                                getString(R.string.text_notdevicetype));
                    }

                }
            };
            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.CHANGE_BIND_DEVICE.getValue(),
                    stringCallback, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether the device already has Wi-Fi set up. messsageBody "N" means it does not, and
     * the user is prompted. Any other body goes straight home with the stack cleared.
     */
    private void checkWifiSetting(String userCode, final String deviceId) {

        JSONObject json = new JSONObject();
        try {
            json.accumulate("userCode", userCode);
            json.accumulate("macId", deviceId);
            OkHttpClientManager.StringCallback stringCallback = new OkHttpClientManager.StringCallback() {

                @Override
                public void onResponse(String jsonresult) {
                    Logger.e(TAG, "request:" + jsonresult);
                    String status = ToolsUtils.getReturnCode(jsonresult);
                    if ("0".equals(status)) {
                        JSONObject json;
                        try {
                            json = new JSONObject(jsonresult);
                            if (json.getString("messsageBody").equals("N")) {

                                // Cancels a prompt left from an earlier reply, so only one dialog
                                // is ever on screen.
                                if (wifiDialog != null) {
                                    wifiDialog.cancel();
                                }
                                wifiDialog = showSubmitDialog(userCode, deviceId);
                                wifiDialog.show();
                            } else {
                                ActManager.getAppManager().finishAllActivity();
                                IntentUtils.startActivity(CaptureActivity.this,
                                        HomeActivity.class);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(Request request, IOException exception) {
                    Logger.e(TAG, "request:" + request);
                    ToastUtils.showMessage(CaptureActivity.this,
                            getString(R.string.net_bad));
                }
            };
            OkHttpClientManager.postJsonAndHeader(
                    HttpBaseUrl.BASE_URL + UserMethod.CHECK_DEVICE_WIFISETTING.getValue(), stringCallback, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds, but does not show, the Wi-Fi prompt. It also stores the dialog in wifiDialog, so the
     * dismiss handlers can clear that field.
     */
    private Dialog showSubmitDialog(final String userCode, final String deviceId) {
        wifiDialog = new Dialog(this, R.style.no_title);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        // With attachToRoot true, inflate returns the new RelativeLayout itself. The buttons are
        // found among its children.
        View view = getLayoutInflater().inflate(
                R.layout.dialog_wifi_settingmessage, relativeLayout, true);
        TextView tvshow = (TextView) view
                .findViewById(R.id.tv_settingwifi_tvcontent);
        tvshow.setText(getResources().getString(R.string.wifisetting_intertext));
        view.findViewById(R.id.btn_dialogmessage_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The field is cleared on dismiss, so checkWifiSetting will not cancel a
                        // dialog that is already gone.
                        if (wifiDialog.isShowing()) {
                            wifiDialog.dismiss();
                            wifiDialog = null;
                        }

                        // Declining Wi-Fi setup ends the flow on HomeActivity with the stack
                        // cleared.
                        ActManager.getAppManager().finishAllActivity();
                        IntentUtils.startActivity(CaptureActivity.this,
                                HomeActivity.class);
                    }
                });
        view.findViewById(R.id.btn_dialogmessage_submit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (wifiDialog.isShowing()) {
                            wifiDialog.dismiss();
                            wifiDialog = null;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("deviceId", deviceId);
                        bundle.putString("usercode", userCode);
                        // Accepting opens Wi-Fi setup without clearing the stack, so back returns
                        // here.
                        IntentUtils.startActivity(CaptureActivity.this,
                                WifiInterActivity.class, bundle);
                    }
                });
        // A tap outside the dialog does not close it, so the user must pick one of the two
        // buttons.
        wifiDialog.setCanceledOnTouchOutside(false);
        wifiDialog.setContentView(view);
        return wifiDialog;
    }

    /**
     * Shows the raw result with the barcode image as its icon. Confirming returns the text to the
     * caller under "result" with RESULT_OK and finishes. Rescanning restarts the preview with no
     * delay.
     */
    private void showResult(final Result rawResult, Bitmap barcode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Drawable drawable = new BitmapDrawable(barcode);
        builder.setIcon(drawable);
        builder.setTitle("类型:" + rawResult.getBarcodeFormat() + "\n "
                + "结果：" + rawResult.getText());
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Intent intent = new Intent();
                intent.putExtra("result", rawResult.getText());
                CaptureActivity.this.setResult(RESULT_OK, intent);
                CaptureActivity.this.finish();
            }

        });
        builder.setNegativeButton("重新扫描",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        restartPreviewAfterDelay(0L);
                    }
                });
        // Not cancelable, so one of the two buttons must be pressed.
        builder.setCancelable(false);
        builder.show();

    }

    /**
     * Posts an empty message with code 8 to the capture handler after delayMS milliseconds.
     * Without a handler, the call is ignored.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(8, delayMS);
        }

    }

    /**
     * Prepares the beep only once per activity, and only if beeping is on. If the asset cannot be
     * loaded, mediaPlayer stays null and later scans stay silent.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // The hardware volume keys then control the music stream, which is the stream the beep
            // uses.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            // try-with-resources closes the asset descriptor once the data source is set.
            try (AssetFileDescriptor file = getAssets().openFd("qrbeep.ogg")) {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // Plays both channels at one tenth of full volume.
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        // vibrate is set true on every resume, so each accepted or rejected decode vibrates for
        // 200 ms.
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with RESULT_CANCELED. Camera and focus keys return true so they don't
        // reach default handling.
        boolean flag = true;

        // The hardware back key cancels with RESULT_CANCELED. The on-screen back button uses
        // IntentUtils.finish instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_CAMERA
                || keyCode == KeyEvent.KEYCODE_FOCUS) {
            // camera and focus keys are consumed
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.backButton:
                IntentUtils.finish(this);
                break;
            // The picked image comes back in onActivityResult as the "path" extra under this
            // request code.
            case R.id.bt_cap:
                IntentUtils.startActivityForResult(this, PhotoActivity.class,
                        TO_GALLERY_REQUEST);
                break;

            case R.id.bt_inputdevice:

                bundle = new Bundle();
                // Forwards this activity's own rebind settings, so manual entry follows the same
                // flow as a scan.
                bundle.putBoolean("changeBind", changeBind);
                bundle.putString("careCode", careCode);
                bundle.putBoolean("fromAddDevice", fromAddDevice);
                IntentUtils.startActivity(CaptureActivity.this,
                        InputDeviceIdActivity.class, bundle);
                break;

            case R.id.ib_question:

                // Opens the add-device help screen with every flag off. The button can only be
                // reached when fromHome made it visible.
                bundle = new Bundle();
                bundle.putBoolean("isSkip", false);
                bundle.putBoolean("changeBind", false);
                bundle.putBoolean("showbutton", false);
                IntentUtils.startActivity(CaptureActivity.this,
                        AddDeviceActivity.class, bundle);
                break;
        }
    }

    /**
     * Only a non-null data intent is handled. resultCode is not checked, so any returned intent
     * with a path starts a scan.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TO_GALLERY_REQUEST && data != null) {
            photo_path = data.getStringExtra("path");

            // The loading dialog is reused if it still exists, and it is dismissed by mHandler
            // when a message arrives.
            if (null == loadingDialog) {
                loadingDialog = DialogUtils.getLoadingDialog(this, "正在扫描");
            }
            loadingDialog.show();

            // Decoding the file and searching it for a QR code run off the UI thread. The outcome
            // goes to mHandler as either 153 or TO_GALLERY_REQUEST with the text.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Result result = scanningImage(photo_path);
                    if (result == null) {
                        mHandler.sendEmptyMessage(153);
                    } else {
                        Logger.e(TAG, "result:" + result.getText());
                        Message message = new Message();
                        message.obj = result.getText();
                        message.what = TO_GALLERY_REQUEST;
                        mHandler.sendMessage(message);
                    }
                }
            }).start();

        } else if (requestCode == TO_INPUTDEVICEID_REQUEST && data != null) {
            data.getStringExtra("deviceId");
        }

    }

    /**
     * Decodes one QR code from an image file, or returns null for an empty path, an unreadable
     * file or no code found. The image is first measured, then loaded at reduced size, then
     * binarized and searched as a whole.
     */
    public Result scanningImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        Hashtable<DecodeHintType, String> hints = new Hashtable<>();
        // Tells the reader to interpret the code's bytes as UTF-8 text.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); // 设置二维码内容的编码
        Bitmap scanBitmap;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, no pixels are loaded and the returned bitmap is null. Only
        // outWidth and outHeight are filled in.
        options.inJustDecodeBounds = true; // 先获取原大小
        scanBitmap = BitmapFactory.decodeFile(path, options);

        options.inJustDecodeBounds = false; // 获取新的大小
        // Scales by height toward about 200 pixels. For example, a height of 1000 gives 1000/200 =
        // 5, while a height of 150 gives 0.75, which truncates to 0 and is raised to 1.
        int sampleSize = (int) (options.outHeight / 200f);
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        options.inSampleSize = sampleSize;
        scanBitmap = BitmapFactory.decodeFile(path, options);
        // A file that is gone or is no image gives no bitmap and so no code.
        if (scanBitmap == null) {
            return null;
        }

        // Wraps the loaded bitmap as luminance input. HybridBinarizer turns that into the
        // black-and-white image the QR reader searches.
        RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        Result result = null;
        try {
            result = reader.decode(bitmap1, hints);

        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        // Null when any of the three decode exceptions was caught, which the caller reports as
        // message 153.
        return result;
    }
}
