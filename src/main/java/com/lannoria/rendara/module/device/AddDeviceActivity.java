/*
 * Adds a device to the account by scanning its code, or moves an existing cared-for person onto a
 * scanned device when opened in change-bind mode. Intent extras read in onCreate set the header
 * buttons and the mode flags changeBind and careCode, which later steps share. Tapping next checks
 * camera permission and then starts CaptureActivity with those flags. A valid scan result arrives
 * in onActivityResult, which calls checkBindDevice. Its server reply either shows a message or
 * yields a device type, which leads to FindDeviceActivity or, in change-bind mode, to
 * changeBindDevice and then WifiInterActivity or HomeActivity.
 */
package com.lannoria.rendara.module.device;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rendara.greendao.UserTable;
import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.config.Constants;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加设备界面
 */
public class AddDeviceActivity extends BaseActivity implements
		 View.OnClickListener {
	private final String TAG = "AddDeviceActivity";
	/**
	 * Comes from the "isSkip" extra and picks which header control is shown: the skip link when
	 * true, the back arrow when false, never both.
	 */
	private boolean isSkip = true;
	private ImageView iv_break;// 返回键
	private TextView tv_title;// 标题
	private TextView tv_right;// 跳过
	private TextView tvNext;
	/**
	 * Loaded from UserManager only on the first valid scan, then reused; its user code is sent as
	 * userCode in the bind check.
	 */
	private UserTable userDto;
	/**
	 * When true, a scan moves the cared-for person named by careCode onto the scanned device
	 * instead of adding a new one. It is also forwarded to CaptureActivity.
	 */
	private boolean changeBind = false;
	private String careCode = null;// 更换绑定的被照看人code
	/**
	 * When false, next is hidden with INVISIBLE, so it keeps its space in the layout.
	 */
	private boolean showbutton = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device);
		// Missing extras fall back to showing skip, add mode and a visible next button.
		isSkip = getIntent().getBooleanExtra("isSkip", true);
		changeBind = getIntent().getBooleanExtra("changeBind", false);
		showbutton = getIntent().getBooleanExtra("showbutton", true);
		// careCode is read only in change-bind mode, so in add mode it stays null.
		if(changeBind){
			careCode = getIntent().getStringExtra("careCode");
		}
		assignViews();
	}

	// 控件初始化
	private void assignViews() {
		iv_break = (ImageView) findViewById(R.id.iv_break);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tvNext = (TextView) findViewById(R.id.tv_next);
		if(!showbutton){
			tvNext.setVisibility(View.INVISIBLE);
		}
		tv_title.setText(getString(R.string.add_device));

		if (isSkip) {
			tv_right.setVisibility(View.VISIBLE);
			iv_break.setVisibility(View.INVISIBLE);
		} else {
			iv_break.setVisibility(View.VISIBLE);
			tv_right.setVisibility(View.INVISIBLE);
		}
		iv_break.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_break:
			IntentUtils.finish(this);
			break;
		case R.id.tv_next:
			// 扫描二维码/条码
			if (ContextCompat.checkSelfPermission(AddDeviceActivity.this,
					Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				// Only CAMERA is checked, but storage is requested too; the result is handled
				// under MY_PERMISSIONS_REQUEST_CAMERA in onRequestPermissionsResult.
				ActivityCompat.requestPermissions(AddDeviceActivity.this,
						new String[] { Manifest.permission.CAMERA,
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE },
						Constants.MY_PERMISSIONS_REQUEST_CAMERA);
			} else {
				// fromHome=false and fromAddDevice=true tell the capture screen where it was
				// opened from. careCode is added only in change-bind mode.
				Bundle bundle=new Bundle();
				bundle.putBoolean("changeBind", changeBind);
				bundle.putBoolean("fromHome",false);
				bundle.putBoolean("fromAddDevice", true);
				if (changeBind) {
					bundle.putString("careCode", careCode);
				}
				IntentUtils.startActivity(AddDeviceActivity.this,
						CaptureActivity.class,bundle);
			}
			break;
		case R.id.tv_right:
			// 跳过跳到设备首页

			IntentUtils.startActivityAndFinish(this, HomeActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case Constants.MY_PERMISSIONS_REQUEST_CAMERA:
			// Only the first result is checked, which is CAMERA because it comes first in the
			// requested array. An empty array, as from a cancelled request, counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Now that the camera is allowed, "next" starts the scanner with its extras.
				onClick(tvNext);
			} else {
				Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			// Request codes this screen did not issue go to the base class unchanged.
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	/**
	 * 绑定设备前首先检查设备是否已被绑定
	 */
	private void checkBindDevice(final String userCode, final String deviceId) {

		// The request body is {"userCode": ..., "macId": ...}. On a fresh object, accumulate
		// stores each single value just as put would.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("userCode", userCode);
			json.accumulate("macId", deviceId);
			OkHttpClientManager.StringCallback callback = new OkHttpClientManager.StringCallback() {
				@Override
				public void onFailure(Request request, IOException e) {
					Logger.e(TAG, "request:" + request);
					// 提示网络异常
					ToastUtils.showMessage(AddDeviceActivity.this,
							getString(R.string.net_bad));
				}

				@Override
				public void onResponse(String response) {
					Log.e(TAG, "response:" + response);
					// Only return code "0" goes on; any other code ends with no message to the
					// user.
					String returnCode = ToolsUtils.getReturnCode(response);
					if ("0".equals(returnCode)) {
						try {
							JSONObject json = new JSONObject(response);
							// messsageBody holds either a status or a device type: "false" means
							// already bound, "unEnter" means unknown device, and "no_home" means
							// unsupported type. Any other value, such as "wifi", is taken as the
							// device type.
							if (json.getString("messsageBody").equals("false")) {
								ToastUtils.showMessage(AddDeviceActivity.this,
										getString(R.string.device_binded));
							} else if(json.getString("messsageBody").equals("unEnter")) {
								ToastUtils.showMessage(AddDeviceActivity.this, getString(R.string.device_none));
							}else if (json.getString("messsageBody").equals("no_home")) {
								ToastUtils.showMessage(AddDeviceActivity.this, getString(R.string.text_notdevicetype));
							}else {
								Bundle bundle = new Bundle();
								bundle.putString("qrcode", deviceId);
								bundle.putString("deviceType",
										json.getString("messsageBody"));
								// In change-bind mode a missing careCode is only logged, and the
								// user sees no message.
								if (changeBind) {//只是更换一下被照护人设备;
									if (!TextUtils.isEmpty(careCode)) {
										changeBindDevice(userCode,careCode, deviceId,
												json.getString("messsageBody"));
									} else {
										Logger.e(TAG, "intent传值有误");
									}
								} else {
									IntentUtils.startActivity(
											AddDeviceActivity.this,
											FindDeviceActivity.class, bundle);
								}

							}

						} catch (JSONException e2) {
							// A malformed reply or a missing messsageBody key ends here with only
							// a stack trace.
							e2.printStackTrace();
						}
					}
				}
			};
			String url = HttpBaseUrl.BASE_URL
					+ UserMethod.CHECK_DEVICE_ISBINDNEW.getValue();
			OkHttpClientManager.postJsonAndHeader(url, callback, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 护理人变更绑定被照护人
	 */
	private void changeBindDevice(final String nurseCode, String userCode,
			final String deviceId, final String deviceType) {

		JSONObject json = new JSONObject();
		try {
			// The logged-in user is sent as userCode, and the person being moved as careUserCode.
			json.accumulate("userCode", nurseCode);
			json.accumulate("careUserCode", userCode);
			json.accumulate("macId", deviceId);
			Logger.e(TAG, "JSON:" + json);
			OkHttpClientManager.StringCallback callback = new OkHttpClientManager.StringCallback() {
				@Override
				public void onFailure(Request request, IOException e) {
					Logger.e(TAG, "request:" + request);
					// 提示网络异常
					ToastUtils.showMessage(AddDeviceActivity.this,
							getString(R.string.net_bad));
				}

				@Override
				public void onResponse(String response) {
					Logger.e(TAG, "response:" + response);
					String returnCode = ToolsUtils.getReturnCode(response);
					// "0" is success, while "300" and "400" map to messages; any other code gives
					// no feedback.
					if ("0".equals(returnCode)) {
						ToastUtils.showMessage(AddDeviceActivity.this,
								getString(R.string.change_succ));
						// The match on "wifi" is exact and case-sensitive. It opens
						// WifiInterActivity with deviceId and usercode and leaves this screen
						// open.
						if (deviceType.equals("wifi")) {
							Bundle bundle = new Bundle();
							bundle.putString("deviceId", deviceId);
							bundle.putString("usercode", nurseCode);
							IntentUtils.startActivity(AddDeviceActivity.this,
									WifiInterActivity.class, bundle);
						} else {

							// 跳转监测界面
							// 清除所有activity
							ActManager.getAppManager().finishAllActivity();
							IntentUtils.startActivity(AddDeviceActivity.this,
									HomeActivity.class);
						}
						
					}else if("300".equals(returnCode)){
						ToastUtils.showMessage(AddDeviceActivity.this,
								getString(R.string.nickname_exist));
					}else if("400".equals(returnCode)){
						ToastUtils.showMessage(AddDeviceActivity.this,
								getString(R.string.text_notdevicetype));
					}
				}

				
			};
			String url = HttpBaseUrl.BASE_URL
					+ UserMethod.CHANGE_BIND_DEVICE.getValue();
			OkHttpClientManager.postJsonAndHeader(url, callback, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Work is done only for request code 0x0996 with RESULT_OK and non-null data; every other
		// result stops after the super call.
		if (0x0996 == requestCode) {
			if (RESULT_OK == resultCode) {
				if (null != data) {
					String resultStr = data
							.getStringExtra("com.lannoria.rendara.qrcode");
					// The raw scan text is shown before it is checked, so invalid codes are shown
					// too.
					ToastUtils.showMessage(this, resultStr);
					// 扫描结果须为12位十六进制设备号
					if (!TextUtils.isEmpty(resultStr)) {
						// The whole string must be exactly 12 hex digits in either case. For
						// example, "00A1b2C3d4E5" passes, while a 13-character or colon-separated
						// code fails with no message.
						Pattern pattern = Pattern
								.compile("^([0-9a-fA-F]{12})$");
						Matcher matcher = pattern.matcher(resultStr);
						// 如果符合条件
						if (matcher.matches()) {
							if(null == userDto){
								userDto = UserManager.getInstance(this).getUserDto();
							}
							checkBindDevice(userDto.getUserCode(),
									resultStr);
						}

					}
				}
			}
		}
	}
}
