/*
 * Drives the screen that sends the phone's connected Wi-Fi name and a typed password to a hub
 * device. Each resume rebinds the views and re-reads the network. With no Wi-Fi, a dialog offers
 * the system settings; on a 5 GHz network the next button is disabled; otherwise a password saved
 * for that SSID is filled in from the greenDAO table. Next validates the password, shows a
 * non-cancelable progress dialog and hands the details to WiFiHelper on a worker thread, whose
 * callback posts message 1 (fail) or 2 (success) to mHandler to swap in the result dialog. On
 * success the password may be stored, then the status is reported to the server before returning
 * home.
 */
package com.lannoria.rendara.module.wifi;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendara.greendao.WiFiInfoTable;
import com.rendara.greendao.WiFiInfoTableDao;
import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.http.OkHttpClientManager;
import com.lannoria.rendara.http.url.UserMethod;
import com.lannoria.rendara.http.url.HttpBaseUrl;
import com.lannoria.rendara.module.activity.HomeActivity;
import com.lannoria.rendara.module.wifi.callback.OnWiFiSettingStatusCallBack;
import com.lannoria.rendara.utils.ActManager;
import com.lannoria.rendara.utils.IntentUtils;
import com.lannoria.rendara.utils.ToastUtils;
import com.lannoria.rendara.utils.ToolsUtils;

import de.greenrobot.dao.query.Query;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiMainActivity extends BaseActivity {

	private static final String TAG = "WifiMainActivity";
	private RelativeLayout	layout_editwifiname;
	private View layout_changeWifi;
	private View layout_savewifipsd;
	
	private TextView edit_wifiname;
	private EditText  edit_password;
	private Button btn_next;
	private ImageView iv_showpassword,iv_savepsw;
	private ImageView iv_wifimain_back;
	/**
	 * 密码是否处于隐藏状态
	 */
	private boolean isCheck = true;
	/**
	 * 是否正在发送
	 */
	private static volatile boolean isSend = false;
	
	/**
	 * Hint under the SSID: checkWifiSetting sets either the red 5 GHz warning or the grey
	 * change-Wi-Fi text.
	 */
	TextView tv_toastwifitype;
	
	private Dialog wifiDialog;//提示wifi改变
	private Dialog settingWifiDialog;//提示正在设置wifi
	private  Dialog settingFailDialog;//提示设置wifi失败
	private Dialog settingSuccessDialog;//提示设置wifi成功
	/**
	 * Consumes only the first Back press (repeat count 0), so dialogs using this listener cannot
	 * be closed with Back; every other key falls through to the default handling.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			} else {
				return false; // 默认返回 false
			}
		}
	};
	private Handler mHandler;
	/**
	 * Read from the "deviceid" extra; when null or empty, sendwifiname skips the server call and
	 * goes straight home.
	 */
	private String deviceId = "";
	/**
	 * Written on the worker thread in sendWifiInfoToDevice from the currently connected SSID.
	 */
	private String wifiName = "";
	/**
	 * Set by the save toggle or when a stored password is found; read only when the success
	 * dialog's complete button is pressed.
	 */
	private boolean isSavaePassword = false;
	
	/**
	 * Message 1 replaces the progress dialog with the failure dialog and 2 with the success
	 * dialog; both are posted by the WiFiHelper callbacks, and 1 is also posted by onKeyDown.
	 */
	private void initHandler() {
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// Messages follow only a send started from the next button, which creates
					// settingWifiDialog before the send begins.
					if (settingWifiDialog.isShowing()) {
						settingWifiDialog.dismiss();
					}
					// Each result dialog is built once, on first use, and later messages reshow
					// the same instance.
					if (settingFailDialog == null) {
						settingFailDialog = showSettingFailWifiDialog();
						settingFailDialog.show();
					}else {
						if ((settingFailDialog != null)&&(!settingFailDialog.isShowing())) {
							settingFailDialog.show();
						}
					}
					break;
				case 2:
					if (settingWifiDialog.isShowing()) {
						settingWifiDialog.dismiss();
					}
					if (settingSuccessDialog == null) {
						settingSuccessDialog = showSettingSuccessWifiDialog();
						settingSuccessDialog.show();
					}else {
						if ((settingSuccessDialog != null)&&(!settingSuccessDialog.isShowing())) {
							settingSuccessDialog.show();
						}
					}
					break;

				default:
					break;
				}
			}
		};
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifimain);
		deviceId = getIntent().getStringExtra("deviceid");
		// Built in onCreate on the main thread, so the no-argument Handler binds to the main
		// Looper; this lets worker-thread callbacks update dialogs safely through it.
		initHandler();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Rebinding and rechecking on every resume means that returning from the system Wi-Fi
		// settings shows the newly connected network.
		initView();
		checkWifiSetting();
	}
	
	/**
	 * 检测wifi信号
	 */
	private void checkWifiSetting() {
		
		if(!WiFiInfoUtils.checkNetworkType(getApplicationContext())){
			if (wifiDialog == null) {
				wifiDialog = showSubmitDialog();
				wifiDialog.show();
			}else {
				if ((wifiDialog != null)&&(!wifiDialog.isShowing())) {
					wifiDialog.show();
				}
			}
		}else {
			
			 // The SSID label is filled only when WiFiInfoUtils confirms a Wi-Fi connection.
			 edit_wifiname.setText(WiFiInfoUtils.getWifiConnectedSsid(getApplicationContext()).toString());
			 // On 5 GHz the next button stays disabled, so a send cannot start from this screen on
			 // that band.
			 if (isWifi5G()) {
				 tv_toastwifitype.setTextColor(Color.parseColor("#FF3E3E"));
				 tv_toastwifitype.setText(R.string.text_5g);
				 btn_next.setEnabled(false);
				 btn_next.setBackgroundResource(R.mipmap.btn_wifiinter_invisible);
			}else {
				tv_toastwifitype.setTextColor(Color.parseColor("#666666"));
				tv_toastwifitype.setText(getString(R.string.text_wifiinter_changewifi));
				btn_next.setEnabled(true);
				btn_next.setBackgroundResource(R.mipmap.btn_wifiinter_visible);
				// The button is enabled before the lookup; checkPswData may disable it again if
				// the stored password is empty.
				checkPswData();
			 }
		}
	}
	
	private void checkPswData() {
		Log.e("getNetStatus", "initViewAction: 1");
		if(!edit_wifiname.getText().toString().isEmpty()){
			// Looks up saved rows by the displayed SSID, and only the first match is used.
			Query<WiFiInfoTable> query = getWifiTableDao().queryBuilder()
                    .where(WiFiInfoTableDao.Properties.Wifiname.eq(edit_wifiname.getText().toString()))
                    .build();
			Log.e("getNetStatus", "initViewAction: 2 ");
			if (query != null && (query.list().size() > 0)) {
				WiFiInfoTable wiFiInfoTable= query.list().get(0);
				Log.e("getNetStatus", "initViewAction: 3");
				if(wiFiInfoTable.getWifipassword().toString().isEmpty()){
					btn_next.setEnabled(false);
					btn_next.setBackgroundResource(R.mipmap.btn_wifiinter_invisible);
				}else{
					Log.e("getNetStatus", "initViewAction: 4 ");
					// setText fires mTextWatcher, which enables next again for a non-empty
					// password.
					edit_password.setText(wiFiInfoTable.getWifipassword());
					btn_next.setEnabled(true);
					btn_next.setBackgroundResource(R.mipmap.btn_wifiinter_visible);
					iv_savepsw.setImageResource(R.mipmap.icon_wifimain_saved);
					isSavaePassword = true;
				}
			}
		}
	}
	
	
	private void initView() {
		edit_wifiname = (TextView) findViewById(R.id.edit_wifi);
		// The SSID is display-only; it changes only by switching networks in the system settings.
		edit_wifiname.setEnabled(false);
		tv_toastwifitype = (TextView) findViewById(R.id.tv_toastwifitype);
		edit_password = (EditText) findViewById(R.id.edit_wifipassword);
		iv_showpassword = (ImageView) findViewById(R.id.iv_wifipasswordshow);
		btn_next = (Button) findViewById(R.id.btn_wifiinter_next);
		iv_savepsw = (ImageView) findViewById(R.id.iv_wifimain_savepsw);
		layout_editwifiname = (RelativeLayout) findViewById(R.id.layout_editwifiname);
		layout_changeWifi = findViewById(R.id.layout_changewifi);
		layout_savewifipsd = findViewById(R.id.layout_savepassword);
		iv_wifimain_back = (ImageView) findViewById(R.id.iv_wifimain_back);
		
		initViewAction();
	}
	
	private void initViewAction() {
		
		// The button starts disabled on every rebind; the checkWifiSetting call at the end of this
		// method may enable it.
		btn_next.setEnabled(false);
		btn_next.setBackgroundResource(R.mipmap.btn_wifiinter_invisible);
		edit_password.addTextChangedListener(mTextWatcher);

		iv_showpassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// isCheck true means the password is masked; each tap flips the input type and the
				// eye icon together.
				if (isCheck) {
					isCheck = false;
					iv_showpassword.setImageResource(R.mipmap.icon_wifimainpassword_visible);
					edit_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					isCheck = true;
					iv_showpassword.setImageResource(R.mipmap.icon_wifipassword_invisible);
					edit_password.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
	
		layout_editwifiname.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				WifiMainActivity.this.startActivity(intent);
			}
		});
		
		iv_wifimain_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		//点击更换wifi
		layout_changeWifi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				WifiMainActivity.this.startActivity(intent);
				
			}
		});
		
		
		
		//点击保存wifi密码
		layout_savewifipsd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The save toggle is accepted only when both the SSID and the password are
				// non-empty; it just flips the flag and icon, and storing happens after a
				// successful send.
				if(edit_wifiname.getText().toString().isEmpty() 
						|| edit_password.getText().toString().isEmpty()){
					
					ToastUtils.showMessage(WifiMainActivity.this, getResources().getString(R.string.text_wifimain_wifipassworisnull));
				}else{
					
					if(isSavaePassword){
						isSavaePassword = false;
						iv_savepsw.setImageResource(R.mipmap.icon_wifimain_save);
					}else{
						isSavaePassword = true;
						iv_savepsw.setImageResource(R.mipmap.icon_wifimain_saved);
					}
					
				}
			}
		});
		
		btn_next.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				
				// checkEditInfo also covers the case where checkWifiSetting enabled the button
				// while the password is still empty.
				if (checkEditInfo()) {
					
					if (settingWifiDialog == null) {
						settingWifiDialog = showSettingWifiDialog();
						settingWifiDialog.show();
					}else {
						if ((settingWifiDialog != null)&&(!settingWifiDialog.isShowing())) {
							settingWifiDialog.show();
						}
					}
					
					sendWifiInfoToDevice();
				}
			}
		});
		
		checkWifiSetting();
	}
	
	/**
	 * 发送Wifi数据给device
	 */
	private void sendWifiInfoToDevice() {
		// Set before the thread starts, so onKeyDown and onDestroy can interrupt a send that is
		// already under way.
		isSend = true;
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				wifiName = WiFiInfoUtils.getWifiConnectedSsid(getApplicationContext()).toString();//wifi名字
				// The SSID, the BSSID and the password text are passed to WiFiHelper; exactly one
				// of the two callbacks below ends the send.
				WiFiHelper.getInstance(getApplicationContext()).settingWiFiInfoToHubDevice(getApplicationContext(), wifiName, WiFiInfoUtils.getWifiConnectedBssid(WifiMainActivity.this), edit_password.getText().toString(), 
						new OnWiFiSettingStatusCallBack() {
					
					@Override
					public void onStatusFail(String resultMessage) {
						super.onStatusFail(resultMessage);
						Log.e("onStatusFail", resultMessage);
						// Clears the in-flight flag before posting, so a later key press does not
						// interrupt or post a second failure.
						isSend = false;
						mHandler.sendEmptyMessage(1);
					}
					
					@Override
					public void onStatusSuccess(String resultMessage) {
						super.onStatusSuccess(resultMessage);
						Log.e("onStatusSuccess", resultMessage);
						isSend = false;
						mHandler.sendEmptyMessage(2);
					}
				});
				
			}
		}).start();

		
	}

	/**
	 * 判断是否为5G频段
	 *
	 * @return
	 */
	public boolean isWifi5G() {
		boolean is5G = true;
		int frequence = 0;
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Build.VERSION_CODES.LOLLIPOP is API 21, so this covers API 22 and up; older versions
		// look the frequency up in the scan results instead.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			frequence = wifiInfo.getFrequency();
		} else {
			String ssid = wifiInfo.getSSID();
			if (ssid != null && ssid.length() > 2) {
				// getSSID returns the name wrapped in quotes, e.g. "\"Home\"" becomes Home, to
				// match ScanResult.SSID.
				String ssid_temp = ssid.substring(1, ssid.length() - 1);
				List<ScanResult> scanResults = wifiManager.getScanResults();
				for (ScanResult scanResult : scanResults) {
					if (scanResult.SSID.equals(ssid_temp)) {
						frequence = scanResult.frequency;
						break;
					}
				}
			}
		}
		// Frequencies are in MHz: 5180 gives true and 2437 gives false; if no scan result matches,
		// frequence stays 0 and the result is false.
		is5G = frequence > 4900 && frequence < 5900;
		return is5G;
	}
	
	/**
	 * Deletes the rows the query finds for this SSID, then inserts one row with the current SSID
	 * and password.
	 */
	private void insertWifiInfo() {
		Query<WiFiInfoTable> query = getWifiTableDao().queryBuilder()
                .where(WiFiInfoTableDao.Properties.Wifiname.eq(edit_wifiname.getText().toString()))
                .build();
		if(query.list().size() > 0){
			for(int i=0;i<query.list().size();i++){
				getWifiTableDao().delete(query.list().get(i));
			}
		}
		 WiFiInfoTable wiFiInfoTable = new WiFiInfoTable();
		 wiFiInfoTable.setWifiname(edit_wifiname.getText().toString());
		 wiFiInfoTable.setWifipassword(edit_password.getText().toString());
		 getWifiTableDao().insert(wiFiInfoTable);
	}
	
	/**
	 * 校验数据是否填写正确
	 */
	private boolean checkEditInfo(){
		Pattern pattern = Pattern.compile("[\u4E00-\u9FA5]");//汉字
		boolean flag = true ;
		Matcher matcher = pattern.matcher(edit_wifiname.getText().toString());
		// Accepted lengths are 1 to 20 characters: an empty password fails as too short and a
		// 21-character one fails as too long, each with its own toast.
		if (edit_password.getText().toString().length() < 1 ) {
			flag = false;
			ToastUtils.showMessage(getApplicationContext(), getResources().getString(R.string.wifisetting_passwordtoshort));
		}else if(edit_password.getText().toString().length() > 20){
			flag = false;
			ToastUtils.showMessage(getApplicationContext(), getResources().getString(R.string.wifisetting_passwordtolong));
		}else {
			flag = true;
		}
		return flag;
	}
	
	
	
	/**
	 * Enables next exactly when the password field is non-empty, on every edit including
	 * programmatic setText.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			String pwd = edit_password.getText().toString();
			if (pwd.length() > 0) {
				btn_next.setEnabled(true);
				btn_next.setBackgroundResource(R.mipmap.btn_wifiinter_visible);
			}else {
				btn_next.setEnabled(false);
				btn_next.setBackgroundResource(R.mipmap.btn_wifiinter_invisible);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	
	@SuppressLint("ResourceAsColor")
	private Dialog showSubmitDialog() {
		wifiDialog = new Dialog(this,R.style.no_title);
		RelativeLayout linearLayout = new RelativeLayout(this);
		// With attachToRoot true, inflate returns the new RelativeLayout wrapper, and findViewById
		// then searches its children.
		View view = getLayoutInflater().inflate(R.layout.dialog_wifi_settingmessage,
				linearLayout, true);
		view.findViewById(R.id.btn_dialogmessage_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (wifiDialog.isShowing()) {
							wifiDialog.dismiss();
						}
					}
				});
		view.findViewById(R.id.btn_dialogmessage_submit).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						wifiDialog.dismiss();
						//跳转到系统设置中开启wifi
						Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						WifiMainActivity.this.startActivity(intent);
					}
				});
	
		wifiDialog.setCanceledOnTouchOutside(false);
		wifiDialog.setContentView(view);
		
		return wifiDialog;
	}
	
	private Dialog showSettingWifiDialog() {
		// The progress dialog cannot be dismissed by touching outside, pressing Back or canceling;
		// only a result message removes it.
		settingWifiDialog = new Dialog(this,R.style.no_title);
		RelativeLayout linearLayout = new RelativeLayout(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_wifi_setting,
				linearLayout, true);
	
		settingWifiDialog.setCanceledOnTouchOutside(false);
		settingWifiDialog.setContentView(view);
		settingWifiDialog.setOnKeyListener(keylistener);
		settingWifiDialog.setCancelable(false);
		return settingWifiDialog;
	}
	
	
	private Dialog showSettingFailWifiDialog() {
		settingFailDialog = new Dialog(this,R.style.no_title);
		RelativeLayout linearLayout = new RelativeLayout(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_wifi_settingfail,
				linearLayout, true);
		view.findViewById(R.id.btn_settingfail_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (settingFailDialog.isShowing()) {
							settingFailDialog.dismiss();
						}
						// Both failure buttons clear the whole activity stack through ActManager
						// before starting the next screen.
						ActManager.getAppManager().finishAllActivity();
						IntentUtils.startActivity(WifiMainActivity.this, HomeActivity.class);
					}
				});
		view.findViewById(R.id.btn_settingfail_reset).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (settingFailDialog.isShowing()) {
							settingFailDialog.dismiss();
						}
						ActManager.getAppManager().finishAllActivity();
						Bundle bundle = new Bundle();
						// The retry screen receives the device id under the key "deviceId".
						bundle.putString("deviceId", deviceId);
						IntentUtils.startActivity(WifiMainActivity.this, WifiInterActivity.class,bundle);
					}
				});
	
		settingFailDialog.setCanceledOnTouchOutside(false);
		settingFailDialog.setContentView(view);
		settingFailDialog.setOnKeyListener(keylistener);
		settingFailDialog.setCancelable(false);
		return settingFailDialog;
	}
	
	private Dialog showSettingSuccessWifiDialog() {
		settingSuccessDialog = new Dialog(this,R.style.no_title);
		RelativeLayout linearLayout = new RelativeLayout(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_wifi_settingsuccess,
				linearLayout, true);
		view.findViewById(R.id.btn_settingsuccess_complete).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						settingSuccessDialog.dismiss();
						// The password is stored only after a successful send and only when the
						// save toggle is on.
						if(isSavaePassword){
							insertWifiInfo();
						}
						sendwifiname();
					}
				});
	
		settingSuccessDialog.setCanceledOnTouchOutside(false);
		settingSuccessDialog.setContentView(view);
		settingSuccessDialog.setOnKeyListener(keylistener);
		settingSuccessDialog.setCancelable(false);
		return settingSuccessDialog;
	}
	
	private void sendwifiname(){
		if(deviceId != null && !deviceId.isEmpty()){
			JSONObject json = new JSONObject();
	        try {
	            // The device id is sent as "macId", with wifiStatus "Y" marking a completed setup.
	            json.accumulate("macId", deviceId);
	            json.accumulate("wifiStatus", "Y");
	            
	            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.SEND_WIFI.getValue(), new OkHttpClientManager.StringCallback() {
					
					@Override
					public void onFailure(Request request, IOException e) {
						Log.e(TAG, "request:"+request);
						ToastUtils.showMessage(WifiMainActivity.this, getString(R.string.net_bad));
					}
					
					@Override
					public void onResponse(String response) {
						Log.e(TAG, "response:sendwifiname:"+response);
						 String returnCode = ToolsUtils.getReturnCode(response); 
			                // Only return code "0" clears the stack and goes home; any other code
			                // leaves the user here with a failure toast.
			                if ("0".equals(returnCode)) {
								ActManager.getAppManager().finishAllActivity();
								IntentUtils.startActivity(WifiMainActivity.this, HomeActivity.class);
			                }else {
								ToastUtils.showMessage(WifiMainActivity.this, getString(R.string.fail));
							}
					}
				}, json);
	            
	        } catch (JSONException e1) {
	            // A JSONException here skips the request entirely, so no navigation happens.
	            e1.printStackTrace();
	
	        }
		}else {
			// Without a device id there is nothing to report, so the flow goes home directly.
			ActManager.getAppManager().finishAllActivity();
			IntentUtils.startActivity(WifiMainActivity.this, HomeActivity.class);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a send that is still running when the activity is destroyed.
		if (isSend) {
			isSend = false;
			WiFiHelper.getInstance(getApplicationContext()).__interrupt();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a send is running, any key interrupts it and posts message 1, so the failure
		// dialog replaces the progress dialog.
		if (isSend) {
			isSend = false;
			WiFiHelper.getInstance(getApplicationContext()).__interrupt();
			mHandler.sendEmptyMessage(1);
		}
		// super is never called, and the method reports every key as unhandled.
		return false;
	}
	
}
