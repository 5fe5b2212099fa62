/*
 * Shows the home screen: a swipeable pager with one card per related person stored in the local
 * greenDAO RelativeTable. Each onResume fetches that list from the server, replaces every table
 * row, and rebuilds the pager from the database. The selection fields follow the current page and
 * drive the bottom-bar clicks. onCreate also checks for a newer app version and caches the help
 * menus. An accepted update is downloaded on an OkHttp thread; progress is posted to the
 * main-thread handler, which installs the file only if its package name and signatures match this
 * app. Banner JSON is cached in shared preferences, and the "DIALOG_SHOW" broadcast sent from card
 * clicks opens a shared message dialog.
 */
package com.lannoria.rendara.module.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendara.greendao.HelpMenuTable;
import com.rendara.greendao.HelpMenuTableDao;
import com.rendara.greendao.RelativeTable;
import com.rendara.greendao.RelativeTableDao;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.base.MyApplication;
import com.lannoria.rendara.bean.ApkBean;
import com.lannoria.rendara.bean.BannerBean;
import com.lannoria.rendara.bean.BannerBean.DataBean;
import com.lannoria.rendara.bean.CaresBean;
import com.lannoria.rendara.bean.MenuBean;
import com.lannoria.rendara.config.BroadcastConfig;
import com.lannoria.rendara.http.OkHttpClientManager;
import com.lannoria.rendara.http.url.UserMethod;
import com.lannoria.rendara.http.url.HttpBaseUrl;
import com.lannoria.rendara.module.data.ChartActivity;
import com.lannoria.rendara.module.data.DailyActivity;
import com.lannoria.rendara.module.device.AddDeviceActivity;
import com.lannoria.rendara.module.device.CaptureActivity;
import com.lannoria.rendara.module.me.MeActivity;
import com.lannoria.rendara.module.wifi.WifiInterActivity;
import com.lannoria.rendara.utils.ActManager;
import com.lannoria.rendara.utils.AppUtils;
import com.lannoria.rendara.utils.BitmapUtils;
import com.lannoria.rendara.utils.DpToPxUtils;
import com.lannoria.rendara.utils.ImageHandlerUtils;
import com.lannoria.rendara.utils.IntentUtils;
import com.lannoria.rendara.utils.Logger;
import com.lannoria.rendara.utils.ToastUtils;
import com.lannoria.rendara.utils.ToolsUtils;
import com.lannoria.rendara.utils.UtilSharedPreference;
import com.lannoria.rendara.view.ClipViewPager;
import com.lannoria.rendara.view.adapter.RecyclingPagerAdapter;
import com.lannoria.rendara.view.adapter.ScalePageTransformer;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.dao.query.Query;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 *
 */
public class HomeActivity extends BaseActivity implements OnClickListener, OnPageChangeListener {
	private final String TAG = "HomeActivity";
	private final int EXIT = 1;
	/**
	 * Request code passed to requestPermissions for the camera and matched again in
	 * onRequestPermissionsResult.
	 */
	private static final int REQUEST_FINE_LOCATION = 0;
	private ClipViewPager mViewPager;
	private RelativeLayout llIndex, llBottom, pageContainer;
	private ImageView ivAdd, ivPerson;
	private TextView tvDaily, tvTrend, tv_index, tv_count, tvEmpty;
	private RelativeLayout rlRoot;
	Dialog uploadDialog;
	TextView tv_progress;
	ProgressBar mProgressBar;
	/**
	 * Written by the download callback on the OkHttp thread and read by the handler on the main
	 * thread once progress reaches 100.
	 */
	private File mFile;
	private MyPageAdapter mPagerAdapter;

	/**
	 * Consumes the first back key press (repeat count 0), so dialogs given this listener cannot be
	 * closed with back; repeated key events are not consumed.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				return true;
			} else {
				return false; // 默认返回 false
			}
		}
	};

	/**
	 * Builds submitDialog on the first "DIALOG_SHOW" broadcast and reuses it afterwards, calling
	 * show only when it is not already on screen. The adapter's tv_online clicks send this
	 * broadcast.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (submitDialog == null) {
				submitDialog = showSubmitDialog();
				submitDialog.show();
			} else {
				if (submitDialog != null) {
					if (!submitDialog.isShowing()) {
						submitDialog.show();
					}
				}

			}
		}
	};

	private List<CaresBean.MesssageBodyBean> careList = new ArrayList<>();
	private List<RelativeTable> relativeList = new ArrayList<>();
	/**
	 * Code, score and report date of the selected card. getLocalRelativeDatas and onPageSelected
	 * set them; the tv_daily and tv_trend clicks read them.
	 */
	private String selectCareUserCode = null;
	private String selectCareUserScore = null;
	private String selectReportDate = null;
	private int selectPosition = 0;

	/**
	 * Reloads only the local table and rebuilds the pager; it does not call the server.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context contextR, Intent intent) {

			// 收到刷新广播后重新加载本地数据
			if (intent.getAction().equals("refresh_relative")) {
				Log.e(TAG, "Home刷新数据");
				getLocalRelativeDatas();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToolsUtils.setWindowDisplay(this);
		setContentView(R.layout.activity_home);
		assignViews();
		// Both receivers are registered here and unregistered in onDestroy, so each is live for
		// the whole activity lifetime.
		registerReceiver(receiver, BroadcastConfig.getfilter());
		registerReceiver(mBroadcastReceiver, new IntentFilter("DIALOG_SHOW"));

		getNewVersion();

		getMenusData();
	}

	/**
	 * 获取菜单数据
	 */
	public void getMenusData() {
		// Posts type 0 to the menus endpoint. A failure is ignored, which leaves the previously
		// stored menu rows in place.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("type", 0);
			OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + "/common/menus", new OkHttpClientManager.StringCallback() {
				@Override
				public void onFailure(Request request, IOException e) {
				}

				@Override
				public void onResponse(String response) {
					Logger.e(TAG, "response:" + response);
					String returnCode = ToolsUtils.getReturnCode(response);
					if ("0".equals(returnCode)) {
						Gson gson = new Gson();
						MenuBean menusBean = gson.fromJson(response, MenuBean.class);
						List<HelpMenuTable> messsageBody = menusBean.getMesssageBody();
						// On return code "0", every stored menu row is deleted before the new ones
						// are inserted, so the table ends up holding exactly the server's list,
						// copied by name, url and type.
						getHelpMenuInfoDao().deleteAll();
						for (int i = 0; i < messsageBody.size(); i++) {
							HelpMenuTable helpMenuTable = new HelpMenuTable();
							helpMenuTable.setName(messsageBody.get(i).getName());
							helpMenuTable.setUrl(messsageBody.get(i).getUrl());
							helpMenuTable.setType(messsageBody.get(i).getType());
							getHelpMenuInfoDao().insert(helpMenuTable);
						}

					}

				}
			}, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the help-menu DAO from the application's shared DaoSession.
	 */
	private HelpMenuTableDao getHelpMenuInfoDao() {
		return MyApplication.getInstance().getDaoSession().getHelpMenuTableDao();
	}

	/**
	 * 实例化控件
	 */
	private void assignViews() {
		rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
		llIndex = (RelativeLayout) findViewById(R.id.ll_index);
		llBottom = (RelativeLayout) findViewById(R.id.ll_bottom);
		ivAdd = (ImageView) findViewById(R.id.iv_add);
		ivPerson = (ImageView) findViewById(R.id.iv_person);
		tvDaily = (TextView) findViewById(R.id.tv_daily);
		tvTrend = (TextView) findViewById(R.id.tv_trend);
		mViewPager = (ClipViewPager) findViewById(R.id.cv_viewpager);
		pageContainer = (RelativeLayout) findViewById(R.id.page_container);
		// 当前页码
		tv_index = (TextView) findViewById(R.id.tv_index);
		// 总页数
		tv_count = (TextView) findViewById(R.id.tv_count);
		// 无关联用户
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		// Passing true draws pages in reverse order while ScalePageTransformer scales them, with 2
		// px between pages.
		mViewPager.setPageTransformer(true, new ScalePageTransformer());
		mViewPager.setPageMargin(2);// 设置page间间距
		pageContainer.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//在容器包裹的空白区域接受mViewPager处理手势
				return mViewPager.dispatchTouchEvent(event);
			}
		});
		// Must run after all the findViewById calls above, because it sets the adapter and fills
		// tv_index, tv_count and the views that setBackground toggles. Cached rows therefore
		// appear before the network reply arrives.
		getLocalRelativeDatas();
		// 给viewPager设置Adapter
		mViewPager.addOnPageChangeListener(this);// 添加监听
		ivAdd.setOnClickListener(this);
		ivPerson.setOnClickListener(this);
		tvDaily.setOnClickListener(this);
		tvTrend.setOnClickListener(this);
	}

	/**
	 * 获取更新
	 */
	private void getNewVersion() {
		// Posts an empty JSON body. A reply goes to resolveJson; a failure is only logged.
		JSONObject jsonObject = new JSONObject();
		OkHttpClientManager.postJson(HttpBaseUrl.BASE_URL + UserMethod.NEW_VERSION.getValue(), new OkHttpClientManager.StringCallback() {
			@Override
			public void onFailure(Request request, IOException e) {
				Logger.e(TAG, "request:" + request);
			}

			@Override
			public void onResponse(String response) {
				Logger.e(TAG, "response:" + response);
				resolveJson(response);
			}
		}, jsonObject);
	}

	/**
	 * 接收版本信息
	 */
	private void resolveJson(String json) {
		// Acts only on return code "0" with a message body. A string mismatch with
		// ToolsUtils.getVersion passes the data to showUpdate, which then compares the versions
		// numerically.
		Gson gson = new Gson();
		String returnCode = ToolsUtils.getReturnCode(json);
		if ("0".equals(returnCode)) {
			ApkBean apkBean = gson.fromJson(json, ApkBean.class);
			if (apkBean.getMesssageBody() != null) {
				String version = apkBean.getMesssageBody().getVersion();
				// For example, server "1.2.0" against installed "1.1.9" differ as strings, so
				// showUpdate runs and compareVersion gives 1 - 2 = -1, which opens the dialog.
				if (!ToolsUtils.getVersion(getApplicationContext()).equals(version)) {
					showUpdate(apkBean.getMesssageBody().getForceUpdate(), apkBean.getMesssageBody().getDownloadUrl(), apkBean.getMesssageBody().getVersion());
				}
			}
		}
	}

	/**
	 * 展示更新
	 */
	private void showUpdate(String forceUpdate, final String url, final String version) {
		// Any exception here, including NumberFormatException from compareVersion on a non-numeric
		// part, is printed and no dialog appears.
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			String mVersion = info.versionName;
			// versionName and the server version are compared part by part as numbers, so 1.0.10
			// is newer than 1.0.9. The dialog appears only when the installed one is older.
			if (compareVersion(mVersion, version) < 0) {
				final Dialog wifiDialog = new Dialog(this, R.style.no_title);
				View view;
				LayoutInflater layoutInflater = getLayoutInflater();
				RelativeLayout linearLayout = new RelativeLayout(this);
				view = layoutInflater.inflate(R.layout.dialog_wifi_mainapk, linearLayout, true);
				TextView tv_content = (TextView) view.findViewById(R.id.tv_dialogmainapk_version);
				tv_content.setText(getResources().getString(R.string.home_updatadialog_text) + version);
				view.findViewById(R.id.btn_dialogmainapk_cancel).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (wifiDialog.isShowing()) {
							wifiDialog.dismiss();
						}
					}
				});
				view.findViewById(R.id.btn_dialogmainapk_submit).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (wifiDialog.isShowing()) {
							wifiDialog.dismiss();
						}
						downApk(url);
					}
				});
				// The dialog cannot be closed by touching outside it or, through keylistener, by
				// back. Only the cancel button or the submit button dismisses it, and submit
				// starts downApk.
				wifiDialog.setCanceledOnTouchOutside(false);
				wifiDialog.setContentView(view);
				wifiDialog.setOnKeyListener(keylistener);
				wifiDialog.setCancelable(false);
				wifiDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Compares dot-separated versions part by part and returns the difference at the first unequal
	 * part, treating missing parts as 0. "1.0" against "1.0.0" gives 0; "1.0.9" against "1.0.10"
	 * gives 9 - 10 = -1.
	 */
	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) return d;
		}
		return 0;
	}

	/**
	 * 下载apk
	 */
	private void downApk(final String url) {
		// Shows a non-cancelable progress dialog at 0% with a maximum of 100, then fetches the URL
		// with its own OkHttpClient.
		uploadDialog = new Dialog(this, R.style.no_title);
		View view;
		LayoutInflater layoutInflater = getLayoutInflater();
		RelativeLayout linearLayout = new RelativeLayout(this);
		view = layoutInflater.inflate(R.layout.dialog_upload_mainapk, linearLayout, true);
		mProgressBar = (ProgressBar) view.findViewById(R.id.pb_progressbar);
		tv_progress = (TextView) view.findViewById(R.id.tv_uploadapk_progress);
		tv_progress.setText("0%");
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);
		uploadDialog.setCanceledOnTouchOutside(false);
		uploadDialog.setContentView(view);
		uploadDialog.setOnKeyListener(keylistener);
		uploadDialog.setCancelable(false);
		uploadDialog.show();
		OkHttpClient okHttpClient = new OkHttpClient();
		Request request = new Request.Builder().url(url).build();
		// The callbacks run on an OkHttp worker thread, so progress reaches the UI through handler
		// messages and the error toast through runOnUiThread.
		okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Logger.e(TAG, "onFailure");
				uploadDialog.dismiss();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Logger.e(TAG, "response:" + response);
				InputStream is = null;
				byte[] buf = new byte[2048];
				int len = 0;
				FileOutputStream fos = null;
				String SDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				try {

					is = response.body().byteStream();
					long total = response.body().contentLength();
					// Saved in the external storage root under the URL's last path segment, so
					// ".../files/app.apk" is written as "app.apk".
					mFile = new File(SDPath, url.substring(url.lastIndexOf("/") + 1));
					fos = new FileOutputStream(mFile);
					long sum = 0;
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
						sum += len;
						// Bytes written so far as a whole percent of contentLength. For example,
						// 1024 of 4096 bytes gives (int) 25.0 = 25. The final chunk gives 100,
						// which triggers the install step in the handler. With no length it stays 0.
						int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
						Log.d("h_bl", "progress=" + progress);
						// 下载中
						Message msg = handler.obtainMessage();
						msg.what = 151;
						msg.arg1 = progress;
						handler.sendMessage(msg);
					}
					fos.flush();
					// When contentLength is unknown, every loop message carries 0. This single 100
					// message, sent after flush, still triggers the install step.
					if (total <= 0) handler.obtainMessage(151, 100, 0).sendToTarget();
					Log.d("h_bl", "文件下载成功");
				} catch (Exception e) {
					// On a read or write error, the partial file is deleted and a network toast is
					// posted to the UI thread.
					uploadDialog.dismiss();
					if (mFile != null) mFile.delete();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showMessage(getApplicationContext(), getString(R.string.net_bad));
						}
					});
				} finally {

					// Both streams are closed whether or not the copy succeeded, and close errors
					// are swallowed.
					if (is != null)
						try {
							is.close();
						} catch (IOException e) {
						}
					if (fos != null)
						try {
							fos.close();
						} catch (IOException e) {
						}
				}
			}
		});
	}

	/**
	 * 获取关联人列表
	 */
	private void getNetRelatives() {
		// Sends the logged-in user's code. A failure shows a network toast and keeps the stored
		// rows.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("userCode", userDto.getUserCode());
			OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.GET_RELATIVES.getValue(),
					new OkHttpClientManager.StringCallback() {
						@Override
						public void onFailure(Request request, IOException e) {
							Logger.e(TAG, "request:" + request);
							ToastUtils.showMessage(HomeActivity.this, getString(R.string.net_bad));
						}

						@Override
						public void onResponse(String response) {
							Logger.e(TAG, "response:home:" + response);
							String returnCode = ToolsUtils.getReturnCode(response);
							if ("0".equals(returnCode)) {
								Gson gson = new Gson();
								CaresBean relatives = gson.fromJson(response, CaresBean.class);
								careList = relatives.getMesssageBody();
								// All rows are deleted even when the reply carries no relatives,
								// so an empty reply empties the table and the screen switches to
								// its empty layout.
								getRelativeInfoDao().deleteAll();
								if (careList != null && careList.size() > 0) {
									for (int i = 0; i < careList.size(); i++) {
										RelativeTable relativeTable = new RelativeTable();
										relativeTable.setCareUserCode(careList.get(i).getCareUser().getCareUserCode());
										relativeTable.setUserCode(careList.get(i).getCareUser().getUserCode());
										relativeTable.setUserImgUrl(careList.get(i).getCareUser().getUserImgUrl());
										relativeTable.setUserImg(careList.get(i).getCareUser().getUserImg());
										relativeTable.setCareUserName(careList.get(i).getCareUser().getCareUserName());
										relativeTable.setMacId(careList.get(i).getCareUser().getMacId());
										relativeTable.setNetStatus(careList.get(i).getDeviceBase().getStatus());
										relativeTable.setChargeStatus(careList.get(i).getDeviceBase().getCharegeStatus());
										relativeTable.setBatteryValue(careList.get(i).getDeviceBase().getBatteryValue());
										relativeTable.setReportCode(careList.get(i).getLastReport().getReportCode());
										relativeTable.setReportDate(careList.get(i).getLastReport().getReportDate());
										relativeTable.setScore(careList.get(i).getLastReport().getScore());
										relativeTable.setTypeCodeHub(careList.get(i).getCareUser().getTypeCodeHub());
										relativeTable.setWifiName(careList.get(i).getCareUser().getWifiName());
										relativeTable.setWifiStatus(careList.get(i).getDeviceBase().getWifiStatus());
										getRelativeInfoDao().insert(relativeTable);
									}
								}
								// Flattens each entry's careUser, deviceBase and lastReport fields
								// into one row; the pager is then rebuilt from the database, not
								// from careList.
								getLocalRelativeDatas();
							}
						}
					}, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new adapter is built on every call instead of updating the old one. The selection fields
	 * are seeded from the first row only when rows exist, so an empty list leaves their previous
	 * values.
	 */
	private void getLocalRelativeDatas() {
		relativeList.clear();
		relativeList = getLocalList();
		if (relativeList.size() > 0) {
			selectCareUserCode = relativeList.get(0).getCareUserCode();
			selectCareUserScore = relativeList.get(0).getScore();
			selectReportDate = relativeList.get(0).getReportDate();
		}

		// The adapter keeps this list object, which is also the list onPageSelected and onClick
		// index into.
		mPagerAdapter = new MyPageAdapter(this, relativeList);

		mViewPager.setAdapter(mPagerAdapter);
		// Keeps the previous page when it is still in range; otherwise the pager falls back to the
		// first page. For example, index 2 with a list shrunk to 2 rows resets to 0 and shows "1".
		// With no rows, 0 < 0 fails, so get is never called on an empty list.
		if (selectPosition < relativeList.size()) {
			mViewPager.setCurrentItem(selectPosition);
			tv_index.setText("" + (selectPosition + 1));
			Log.e(TAG, "测试Bug: " + relativeList.get(selectPosition).getReportDate() + "   下标：" + selectPosition);
		} else {
			selectPosition = 0;
			mViewPager.setCurrentItem(0);
			tv_index.setText("" + 1);
		}
		//设置页数
		mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());
		tv_count.setText("" + mPagerAdapter.getCount());
		setBackground(relativeList);
	}

	/**
	 * 从本地数据库获取Home关联用户的列表
	 */
	private List<RelativeTable> getLocalList() {
		// Every RelativeTable row, with no where or order clause added.
		Query<RelativeTable> query = getRelativeInfoDao().queryBuilder().build();
		return query.list();
	}

	/**
	 * 设置背景
	 */
	private void setBackground(List<RelativeTable> list) {
		// Chooses between two complete looks. An empty list gets the empty background, blue icons
		// and the empty text, and hides the index, pager and bottom bar; otherwise everything is
		// reversed.
		if (list.size() == 0) {
			rlRoot.setBackgroundResource(R.mipmap.home_bg_emputy);
			ivPerson.setImageResource(R.drawable.btn_person_blue_selector);
			ivAdd.setImageResource(R.drawable.btn_add_blue_selector);
			llIndex.setVisibility(View.INVISIBLE);
			pageContainer.setVisibility(View.INVISIBLE);
			llBottom.setVisibility(View.INVISIBLE);
			tvEmpty.setVisibility(View.VISIBLE);
		} else {
			rlRoot.setBackgroundResource(R.mipmap.home_bg);
			ivPerson.setImageResource(R.drawable.btn_person_white_selector);
			ivAdd.setImageResource(R.drawable.btn_add_white_selector);
			llIndex.setVisibility(View.VISIBLE);
			pageContainer.setVisibility(View.VISIBLE);
			llBottom.setVisibility(View.VISIBLE);
			tvEmpty.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen refetches the relatives and the banner.
		getNetRelatives();

		//获取广告url和跳转url
		getBanner(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the two registerReceiver calls in onCreate.
		unregisterReceiver(receiver);
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * With Home true, the cached banner JSON is parsed first and a fresh copy is then fetched.
	 * With false, the cache is skipped and only the fetch runs, which stops readResponese from
	 * re-reading the cache in a loop.
	 */
	private void getBanner(final boolean Home) {
		// The country code is mapped to the number appended to BANNER_URL; any country not listed
		// uses the same number as "JP".
		String language = ToolsUtils.getCountry(getApplicationContext());
		if ("CN".equals(language)) {
			language = "5";
		} else if ("TW".equals(language) || "HK".equals(language)) {
			language = "6";
		} else if ("JP".equals(language)) {
			language = "7";
		} else {
			language = "7";
		}
		// Captured once per call; the network reply is compared with this value.
		final String value = UtilSharedPreference.getStringValue(getApplicationContext(), "banner_img", "");
		// 只在首次调用时读取缓存，避免缓存列表为空时反复递归
		if (Home && !TextUtils.isEmpty(value))
			readResponese(value);

		String imgUrl = HttpBaseUrl.BANNER_URL + language;


		OkHttpClientManager.getAsyn(imgUrl, new OkHttpClientManager.StringCallback() {

			@Override
			public void onFailure(Request request, IOException e) {
			}

			@Override
			public void onResponse(String response) {
				// A reply equal to the cached string is neither saved nor parsed. So when
				// getBanner(false) receives the same empty-list JSON it already has, the retry
				// chain stops.
				if (!value.equals(response)) {
					UtilSharedPreference.saveString(getApplicationContext(), "banner_img", response);

					readResponese(response);
				}
			}

		});
	}

	/**
	 * Parses the banner JSON and hands a non-empty list to MyApplication. An empty list, or any
	 * parse or null error, triggers one uncached refetch.
	 */
	private void readResponese(String response) {
		try {
			Gson gson = new Gson();
			BannerBean imageBean = gson.fromJson(response, BannerBean.class);
			DataBean imageDateBean = imageBean.getData();
			// A null data object throws here and ends in the catch block, which refetches and
			// clears the cache.
			if (imageDateBean.getList().size() > 0) {
				((MyApplication) getApplicationContext()).setBanner(imageDateBean);

			} else
				getBanner(false);
		} catch (Exception e) {
			e.printStackTrace();
			// The refetch compares its reply with this string, so the same bad reply is not parsed
			// again; the string is then wiped, so the next start does not replay it.
			getBanner(false);
			UtilSharedPreference.saveString(getApplicationContext(), "banner_img", "");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The Bundle built here is used only for the add-device path; the scanner path builds its
		// own in scanQRCode.
		case R.id.iv_add:
			Bundle bundle = new Bundle();
			bundle.putBoolean("changeBind", false);
			// With no relatives, this opens device setup with isSkip false; otherwise it asks for
			// the camera permission before scanning.
			if (relativeList.size() == 0) {
				bundle.putBoolean("isSkip", false);
				IntentUtils.startActivity(HomeActivity.this, AddDeviceActivity.class, bundle);
			} else {
				mayRequestLocation();
			}
			break;
		case R.id.iv_person:
			IntentUtils.startActivity(HomeActivity.this, MeActivity.class);
			break;
		case R.id.tv_daily:
			// Refuses to open the live view for a card without a bound mac id. Otherwise it
			// records a MobclickAgent event and passes the care code, image key and net status.
			if (relativeList.get(selectPosition).getMacId() == null || relativeList.get(selectPosition).getMacId().isEmpty()) {
				ToastUtils.showMessage(HomeActivity.this, getString(R.string.unbindd_evice));
				return;
			}
			MobclickAgent.onEvent(this, "real_navigation");
			String userImg = relativeList.get(selectPosition).getUserImg();
			Bundle bundle1 = new Bundle();
			bundle1.putString("careCode", selectCareUserCode);
			bundle1.putString("img", userImg);
			bundle1.putString("type", relativeList.get(selectPosition).getNetStatus());
			IntentUtils.startActivity(HomeActivity.this, RealTimeActivity.class, bundle1);
			break;
		case R.id.tv_trend:
			MobclickAgent.onEvent(this, "trend_navigation");
			// With no score, the toast depends on whether the last report date equals today's date
			// string: one message for a report that exists today but has no score, and another for
			// no data at all.
			if (TextUtils.isEmpty(selectCareUserScore)) {
				if (!TextUtils.isEmpty(selectReportDate) && selectReportDate.equals(ToolsUtils.getStringDateLong())) {
					ToastUtils.showMessage(HomeActivity.this, getString(R.string.user_no_report));
				} else
					ToastUtils.showMessage(HomeActivity.this, getString(R.string.user_no_data));
				return;
			}
			Bundle bundle2 = new Bundle();
			bundle2.putString("careCode", selectCareUserCode);
			IntentUtils.startActivity(HomeActivity.this, ChartActivity.class, bundle2);
			break;

		default:
			break;
		}
	}

	/**
	 * 申请相机权限
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void mayRequestLocation() {
		// Checks the camera permission (0 is PERMISSION_GRANTED) on API 23 and above. A missing
		// grant is requested and its answer handled in onRequestPermissionsResult; below 23 the
		// scanner opens directly.
		if (Build.VERSION.SDK_INT >= 23) {
			int checkCallPhonePermission = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA);
			if (checkCallPhonePermission != 0) {
				requestPermissions(new String[]{android.Manifest.permission.CAMERA}, REQUEST_FINE_LOCATION);
				return;
			} else {
				Logger.i(TAG, "request permission");
				scanQRCode();
			}
		} else {
			scanQRCode();
			return;
		}
	}

	/**
	 * Opens the QR scanner with changeBind false and fromHome true.
	 */
	private void scanQRCode() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("changeBind", false);
		bundle.putBoolean("fromHome", true);
		Intent intent = new Intent(HomeActivity.this, CaptureActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_FINE_LOCATION:
			// Only the first result is checked, since exactly one permission is requested.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Logger.i(TAG, "获取到权限");
				scanQRCode();
			} else {
				ToastUtils.showMessage(getApplicationContext(), getString(R.string.use_no));
			}
			break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Records the newly shown card as the selection that the bottom-bar clicks use; the index
		// text is 1-based.
		Logger.e(TAG, "position:" + position + ";careusercode:" + relativeList.get(position).getCareUserCode() + ";name:" + relativeList.get(position).getCareUserName());
		tv_index.setText("" + (position + 1));
		selectPosition = position;
		selectCareUserCode = relativeList.get(position).getCareUserCode();
		selectCareUserScore = relativeList.get(position).getScore();
		selectReportDate = relativeList.get(position).getReportDate();

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Set by the first back press and cleared by any handler message, including the delayed one
	 * sent two seconds later.
	 */
	private boolean isExit = false;

	/**
	 * Static pager adapter that reads from the list reference it is given. Its click listeners
	 * reach HomeActivity only by broadcast or by starting activities through mContext cast to
	 * Activity.
	 */
	public static class MyPageAdapter extends RecyclingPagerAdapter {
		private List<RelativeTable> mList;
		private Context mContext;

		public MyPageAdapter(Context context, List<RelativeTable> careList) {
			// The caller's list object is stored as is, so changes to that list show up in
			// getCount.
			mList = careList;
			mContext = context;

		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		public void updateListView(List<RelativeTable> list) {
			mList = list;
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup container) {
			// Reuses the recycled view's ViewHolder from its tag; a new view is inflated and
			// tagged only when convertView is null.
			final ViewHolder Holder;
			if (convertView != null) {
				Holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(mContext, R.layout.item_home_layout, null);
				Holder = new ViewHolder();
				Holder.tv_data = (TextView) convertView.findViewById(R.id.tv_data);
				Holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
				Holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				Holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
				Holder.iv_charge = (ImageView) convertView.findViewById(R.id.iv_charge);
				Holder.iv_Battery = (ImageView) convertView.findViewById(R.id.iv_battery);
				Holder.tv_online = (TextView) convertView.findViewById(R.id.tv_online);
				Holder.rl_root = (RelativeLayout) convertView.findViewById(R.id.rl_root);
				Holder.rl_content = (RelativeLayout) convertView.findViewById(R.id.layout_homeitem_content);
				convertView.setTag(Holder);
			}

			/**
			 * 设置数据
			 */
			Holder.tv_name.setText(mList.get(position).getCareUserName());
			// A locally stored bitmap wins. Otherwise an "http" URL is loaded asynchronously, and
			// anything else gets the default image.
			Bitmap localBitmap = BitmapUtils.getLocalBitmap(mList.get(position).getUserImg());
			if (null != localBitmap) {
				Holder.iv_img.setImageBitmap(BitmapUtils.toRoundBitmap(localBitmap));
			} else {
				if (!TextUtils.isEmpty(mList.get(position).getUserImgUrl()) && mList.get(position).getUserImgUrl().startsWith("http")) {
					ImageLoader.getInstance().loadImage(mList.get(position).getUserImgUrl(), new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String s, View view) {
						}

						@Override
						public void onLoadingFailed(String s, View view, FailReason failReason) {
							Holder.iv_img.setImageResource(R.mipmap.icon_father_photo);
						}

						@Override
						public void onLoadingComplete(String s, View view, Bitmap bitmap) {
							// A null bitmap falls back to the default image. A loaded one is saved
							// under the key derived from userImg, so the next bind finds it
							// through getLocalBitmap.
							if (null == bitmap) {
								Holder.iv_img.setImageResource(R.mipmap.koala_mid);
							} else {
								if (mList.size() > 0) {
									BitmapUtils.saveMyBitmap(BitmapUtils.getImgKey(mList.get(position).getUserImg()), bitmap);
									Holder.iv_img.setImageBitmap(DpToPxUtils.toRoundBitmap(bitmap));
								}
							}
						}

						@Override
						public void onLoadingCancelled(String s, View view) {
						}
					});
				} else {
					Holder.iv_img.setImageResource(R.mipmap.koala_mid);
				}
			}

			final String score = mList.get(position).getScore();
			final String reportDate = mList.get(position).getReportDate();
			if (!TextUtils.isEmpty(score)) {
				// Scores from 1 to 99 get size 55; other numeric scores keep the current size. A
				// non-numeric score throws NumberFormatException.
				if (Integer.parseInt(score) < 100 && Integer.parseInt(score) > 0) {
					Holder.tv_score.setTextSize(55);
				}
				Holder.tv_score.setText("" + mList.get(position).getScore());
			} else {
				Holder.tv_score.setTextSize(30);
				Holder.tv_score.setText("- -");
			}

			// Shown by default; the unbind branch and the empty battery value case below hide it
			// again.
			Holder.iv_Battery.setVisibility(View.VISIBLE);
			Log.e("getNetStatus", mList.get(position).getNetStatus() + "   " + mList.get(position).getWifiStatus() + "   " + mList.get(position).getTypeCodeHub() + "  " + mList.get(position).getCareUserName());
			// "unbind" is checked first for every device type. WifiPillow and WifiBed then depend
			// on wifiStatus, and all other types switch on the net status alone. getDeviceStatus
			// gives 0 for statuses it does not list, which is shown as empty text.
			if ("unbind".equals(mList.get(position).getNetStatus())) {
				Holder.tv_online.setVisibility(View.VISIBLE);
				if (getDeviceStatus(mList.get(position).getNetStatus()) == 0) {
					Holder.tv_online.setText("");
				} else {
					Holder.tv_online.setText(getDeviceStatus(mList.get(position).getNetStatus()));

				}
				Holder.rl_root.setBackgroundResource(R.mipmap.bg_home_offline);
				Holder.iv_Battery.setVisibility(View.INVISIBLE);
			} else if ("WifiPillow".equals(mList.get(position).getTypeCodeHub()) || "WifiBed".equals(mList.get(position).getTypeCodeHub())) {
				// A non-empty wifiStatus other than "N" counts as Wi-Fi configured; then only
				// "off" shows the status text. Unconfigured devices show the Wi-Fi setup prompt
				// with an icon.
				if (mList.get(position).getWifiStatus() != null && !mList.get(position).getWifiStatus().isEmpty() && !"N".equals(mList.get(position).getWifiStatus())) {
					if ("off".equals(mList.get(position).getNetStatus())) {
						Holder.tv_online.setVisibility(View.VISIBLE);
						if (getDeviceStatus(mList.get(position).getNetStatus()) == 0) {
							Holder.tv_online.setText("");
						} else {
							Holder.tv_online.setText(getDeviceStatus(mList.get(position).getNetStatus()));
						}
						Holder.rl_root.setBackgroundResource(R.mipmap.bg_home_offline);
					} else {
						Holder.tv_online.setVisibility(View.INVISIBLE);
						Holder.rl_root.setBackgroundResource(R.mipmap.bg_home);
					}
				} else {
					Holder.tv_online.setVisibility(View.VISIBLE);
					Holder.tv_online.setText(mContext.getResources().getString(R.string.wifisetting_text));
					Holder.rl_root.setBackgroundResource(R.mipmap.bg_home_offline);
					Drawable nav_up = mContext.getResources().getDrawable(R.mipmap.icon_wifi);
					nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
					Holder.tv_online.setCompoundDrawables(nav_up, null, null, null);
					Holder.tv_online.setCompoundDrawablePadding(DpToPxUtils.dip2px(mContext, 3));
				}
			} else {
				// "uninitialized" is treated like online here, with no status text and the normal
				// background.
				if ("uninitialized".equals(mList.get(position).getNetStatus())) {
					Holder.tv_online.setVisibility(View.INVISIBLE);
					Holder.rl_root.setBackgroundResource(R.mipmap.bg_home);
				} else if ("off".equals(mList.get(position).getNetStatus())) {
					Holder.tv_online.setVisibility(View.VISIBLE);
					if (getDeviceStatus(mList.get(position).getNetStatus()) == 0) {
						Holder.tv_online.setText("");
					} else {
						Holder.tv_online.setText(getDeviceStatus(mList.get(position).getNetStatus()));
					}
					Holder.rl_root.setBackgroundResource(R.mipmap.bg_home_offline);
				} else if ("bluetoothOff".equals(mList.get(position).getNetStatus())) {
					Holder.tv_online.setVisibility(View.VISIBLE);
					if (getDeviceStatus(mList.get(position).getNetStatus()) == 0) {
						Holder.tv_online.setText("");
					} else {
						Holder.tv_online.setText(getDeviceStatus(mList.get(position).getNetStatus()));
					}
					Holder.rl_root.setBackgroundResource(R.mipmap.bg_home_offline);
				} else {
					Holder.tv_online.setVisibility(View.INVISIBLE);
					Holder.rl_root.setBackgroundResource(R.mipmap.bg_home);
				}
			}

			String batteryValue = mList.get(position).getBatteryValue();
			StringBuffer nowDate = new StringBuffer();
			StringBuffer mReportDate = new StringBuffer();
			String[] nowDateStrs = (ToolsUtils.getStringDateLong()).split("-");
			// An empty report date borrows today's parts so the loop below still has one part per
			// index. Both dates are joined without dashes into digit strings that are parsed as
			// integers further down.
			String[] reportDateStrs = TextUtils.isEmpty(reportDate) ? nowDateStrs : reportDate.split("-");
			for (int i = 0; i < nowDateStrs.length; i++) {
				nowDate.append(nowDateStrs[i]);
				mReportDate.append(reportDateStrs[i]);
			}

			// Battery image index while charging. "100" uses the last image. "1" uses (1+1)/2 = 1.
			// Any other value v uses (v+1)/2 - 1, so 50 gives 24 and 2 gives 0. A row with no
			// battery value yet (one just bound) shows no battery image.
			if (TextUtils.isEmpty(batteryValue)) {
				Holder.iv_charge.setVisibility(View.INVISIBLE);
				Holder.iv_Battery.setVisibility(View.INVISIBLE);
			} else if ("charging".equals(mList.get(position).getChargeStatus()) || "charged".equals(mList.get(position).getChargeStatus())) {
				Holder.iv_charge.setVisibility(View.VISIBLE);
				if ("100".equals(batteryValue)) {
					Holder.iv_Battery.setImageResource(ImageHandlerUtils.getCharge()[ImageHandlerUtils.getCharge().length - 1]);
				} else if ("1".equals(batteryValue))
					Holder.iv_Battery.setImageResource(ImageHandlerUtils.getCharge()[(Integer.parseInt(batteryValue) + 1) / 2]);
				else
					Holder.iv_Battery.setImageResource(ImageHandlerUtils.getCharge()[(Integer.parseInt(batteryValue) + 1) / 2 - 1]);
			} else {
				Holder.iv_charge.setVisibility(View.INVISIBLE);// 没有在充电
				// Not charging uses the normal images at index (v+1)/2, so 50 gives 25 and 1 gives
				// 1.
				Holder.iv_Battery.setImageResource(ImageHandlerUtils.getNormal()[(Integer.parseInt(batteryValue) + 1) / 2]);
			}
			// A row with no report yet shows the first-bind text with an icon in place of a date.
			if (TextUtils.isEmpty(mList.get(position).getReportDate())) {
				Holder.tv_data.setText(mContext.getResources().getString(R.string.firstbind_nodata));
				Drawable nav_up = mContext.getResources().getDrawable(R.mipmap.em_icon);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
				Holder.tv_data.setCompoundDrawables(nav_up, null, null, null);
				Holder.tv_data.setCompoundDrawablePadding(DpToPxUtils.dip2px(mContext, 3));
			} else if (Integer.parseInt(nowDate.toString()) - Integer.parseInt(mReportDate.toString()) == 1) {
				Holder.tv_data.setText(mContext.getResources().getString(R.string.yesterday));
			} else if (Integer.parseInt(nowDate.toString()) - Integer.parseInt(mReportDate.toString()) == 2) {
				Holder.tv_data.setText(R.string.qt_day);
			} else
				Holder.tv_data.setText(mList.get(position).getReportDate());

			// 设置点击事件
			Holder.rl_content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(mContext, "dairy_navigation");
					// Uses the score and report date captured when this view was bound. Without a
					// score it shows the same toasts as the trend button; with one it opens the
					// daily report for this card's care code.
					if (TextUtils.isEmpty(score)) {
						if (!TextUtils.isEmpty(reportDate) && reportDate.equals(ToolsUtils.getStringDateLong())) {
							ToastUtils.showMessage(mContext, mContext.getString(R.string.user_no_report));
						} else
							ToastUtils.showMessage(mContext, mContext.getString(R.string.user_no_data));
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("careCode", mList.get(position).getCareUserCode());
						bundle.putBoolean("fromHome", true);
						IntentUtils.startActivity((Activity) mContext, DailyActivity.class, bundle);
					}
				}
			});
			Holder.tv_online.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A WifiPillow or WifiBed that is not "unbind"; an unbound one goes to rebinding below.
					if (("WifiPillow".equals(mList.get(position).getTypeCodeHub()) || "WifiBed".equals(mList.get(position).getTypeCodeHub())) && !"unbind".equals(mList.get(position).getNetStatus())) {
						// Configured Wi-Fi devices ask HomeActivity to show its message dialog.
						// Unconfigured ones open Wi-Fi setup with the mac id as deviceId.
						if (mList.get(position).getWifiStatus() != null && !mList.get(position).getWifiStatus().isEmpty() && !"N".equals(mList.get(position).getWifiStatus())) {
							mContext.sendBroadcast(new Intent().setAction("DIALOG_SHOW"));
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("deviceId", mList.get(position).getMacId());
							IntentUtils.startActivity((Activity) mContext, WifiInterActivity.class, bundle);
						}
					} else {
						// Unbound devices open device setup in rebind mode for this care code;
						// every other status sends the message-dialog broadcast.
						if ("unbind".equals(mList.get(position).getNetStatus())) {
							Bundle bundle = new Bundle();
							bundle.putBoolean("isSkip", false);
							bundle.putBoolean("changeBind", true);
							bundle.putString("careCode", mList.get(position).getCareUserCode());
							IntentUtils.startActivity((Activity) mContext, AddDeviceActivity.class, bundle);
						} else
							mContext.sendBroadcast(new Intent().setAction("DIALOG_SHOW"));
					}
				}
			});
			return convertView;
		}

		/**
		 * Maps a net status to a string resource id, or returns 0 for any status not listed.
		 */
		public int getDeviceStatus(String netStatus) {
			int netStatusCode = 0;
			switch (netStatus) {
			case "off":
				netStatusCode = R.string.net_exception;
				break;
			case "bluetoothOff":
				netStatusCode = R.string.ble_off;
				break;
			case "uninitialized":
				netStatusCode = R.string.uninitialized;
				break;
			case "unbind":
				netStatusCode = R.string.unbindd_evice;
				break;
			}
			return netStatusCode;
		}

		/**
		 * Views of one card, cached in the card view's tag so recycled views skip findViewById.
		 */
		static class ViewHolder {
			ImageView iv_img, iv_charge, iv_Battery;
			TextView tv_score, tv_name, tv_data, tv_online;

			RelativeLayout rl_root, rl_content;
		}
	}

	/**
	 * Returns the relatives DAO from the application's shared DaoSession.
	 */
	private RelativeTableDao getRelativeInfoDao() {
		return MyApplication.getInstance().getDaoSession().getRelativeTableDao();
	}

	@Override
	public void onBackPressed() {
		// The first press arms the flag and shows a hint. A second press before the handler clears
		// it goes to the launcher and finishes every activity tracked by ActManager.
		if (!isExit) {
			isExit = true;
			ToastUtils.showMessage(this, getString(R.string.exit_tips));
			// Clears the flag after 2000 ms through the final statement of handleMessage.
			handler.sendEmptyMessageDelayed(0, 2000);
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			ActManager.getAppManager().finishAllActivity();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages sent from the
	 * download thread run here on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EXIT:
				isExit = false;
				break;
			case 151:
				int progress = msg.arg1;
				tv_progress.setText(progress + "%");
				mProgressBar.setProgress(progress);
				// At 100, the dialog is dismissed and the file is installed only if
				// isSignedLikeThisApp accepts it; otherwise the file is deleted.
				if (progress == 100) {
					if (mFile != null) {
						uploadDialog.dismiss();
						if (isSignedLikeThisApp(mFile)) {
							AppUtils.installApp(getApplicationContext(), mFile);
						} else {
							mFile.delete();
						}
					}
				}
				break;
			}
			// Runs after every message, progress messages included, so any message resets the
			// double-back state.
			isExit = false;
		}
	};

	/**
	 * 校验下载的apk与当前应用包名及签名一致
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			// Reads the downloaded archive's package info with signatures. An unreadable file
			// (null) or a different package name is rejected before this app's own signatures are
			// looked up.
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Requires a non-empty signature list and the same signatures in the same order as the
			// installed app.
			return archive.signatures != null && archive.signatures.length > 0 && own.signatures != null
					&& Arrays.equals(archive.signatures, own.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Single dialog instance shared by mBroadcastReceiver and showSubmitDialog.
	 */
	Dialog submitDialog;

	/**
	 * Builds the dialog, assigns it to the submitDialog field and returns it unshown; the caller
	 * shows it. Its cancel button only dismisses it, and touches outside do not close it.
	 */
	public Dialog showSubmitDialog() {
		View view;
		submitDialog = new Dialog(this, R.style.no_title);
		LayoutInflater layoutInflater1 = getLayoutInflater();
		RelativeLayout linearLayout1 = new RelativeLayout(this);
		view = layoutInflater1.inflate(R.layout.dialog_home_massge, linearLayout1, true);
		view.findViewById(R.id.btn_dialogmessage_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (submitDialog.isShowing()) {
					submitDialog.dismiss();
				}
			}
		});
		submitDialog.setCanceledOnTouchOutside(false);
		submitDialog.setContentView(view);
		return submitDialog;
	}
}
