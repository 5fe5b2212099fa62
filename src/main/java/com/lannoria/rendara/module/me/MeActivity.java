/*
 * Shows the signed-in user's profile screen: name and avatar in a collapsing header, a horizontal
 * strip of linked relatives, and links to settings, help, policy and logout. Relatives are first
 * drawn from the local RelativeTable cache in onResume, then refreshed from the server, which
 * replaces the whole table and redraws the strip. The strip's first item starts device binding,
 * either through AddDeviceActivity or, when relatives already exist, through a camera-permission
 * check followed by QR scanning. Logout posts to the server and, on success, wipes the local user
 * table, finishes every activity and returns to FirstActivity.
 */
package com.lannoria.rendara.module.me;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendara.greendao.RelativeTable;
import com.rendara.greendao.RelativeTableDao;
import com.rendara.greendao.UserTable;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.base.MyApplication;
import com.lannoria.rendara.bean.CaresBean;
import com.lannoria.rendara.config.Constants;
import com.lannoria.rendara.http.OkHttpClientManager;
import com.lannoria.rendara.http.UserManager;
import com.lannoria.rendara.http.url.UserMethod;
import com.lannoria.rendara.http.url.HttpBaseUrl;
import com.lannoria.rendara.module.activity.FirstActivity;
import com.lannoria.rendara.module.device.AddDeviceActivity;
import com.lannoria.rendara.module.device.CaptureActivity;
import com.lannoria.rendara.module.family.RelativeInfoActivity;
import com.lannoria.rendara.module.family.RelativeListActivity;
import com.lannoria.rendara.module.login.PrivacyActivity;
import com.lannoria.rendara.module.login.StatementActivity;
import com.lannoria.rendara.module.wifi.WifiInterActivity;
import com.lannoria.rendara.utils.ActManager;
import com.lannoria.rendara.utils.AppBarStateChangeListener;
import com.lannoria.rendara.utils.DpToPxUtils;
import com.lannoria.rendara.utils.IntentUtils;
import com.lannoria.rendara.utils.Logger;
import com.lannoria.rendara.utils.ToastUtils;
import com.lannoria.rendara.utils.ToolsUtils;
import com.lannoria.rendara.view.AlertView;
import com.lannoria.rendara.view.OnItemClickListener;
import com.lannoria.rendara.view.ui.HorizontalListView;
import com.lannoria.rendara.view.ui.HorizontalListViewAdapter;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.dao.query.Query;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class MeActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "MeActivity";
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private TextView tvTitle, tvRight, tvName, tv_smallname, tv_more;
    private ImageView ivPhoto, ivBreak, iv_smallicon;
    /**
     * Cached user record, reloaded from UserManager on each initEvent so edits made in other
     * screens show up here.
     */
    private UserTable userDto = null;
    private RelativeLayout rlPhoto, rlHelp, rlPolicy, rlAbout;
    HorizontalListView horizontalListView;
    private HorizontalListViewAdapter mAdapter;
    /**
     * Backing list for the strip. getRelativeDatas replaces it with a new list each time, so
     * mAdapter only sees the current list through updateListView.
     */
    private List<RelativeTable> friendList = new ArrayList<>();
    private NestedScrollView mNestedScrollView;
    /**
     * Request code shared by requestPermissions in mayRequestLocation and the check in
     * onRequestPermissionsResult; the permission it asks for is CAMERA.
     */
    private static final int REQUEST_FINE_LOCATION = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        // The adapter must exist before assignViews, which attaches it to the list view;
        // assignViews must run before initBar and initEvent, whose code writes to the views it
        // looks up.
        userDto = UserManager.getInstance(this).getUserDto();
        mAdapter = new HorizontalListViewAdapter(this, friendList);
        assignViews();
        initBar();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cached rows are shown at once; the network call then overwrites the table and calls
        // getRelativeDatas again if the server answers with code "0".
        getRelativeDatas();
        getNetRelatives();
        // Runs again after onCreate's call, so returning from any screen re-reads the user record
        // and reloads the avatar.
        initEvent();

    }


    private void getNetRelatives() {
        JSONObject json = new JSONObject();
        // Shadows the field with a fresh copy; getUserCode is called on it directly, so a null
        // user record would throw here.
        UserTable userDto = UserManager.getInstance(this).getUserDto();
        try {
            json.accumulate("userCode", userDto.getUserCode());
            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.GET_RELATIVES.getValue(),
                    new OkHttpClientManager.StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Logger.e(TAG, "request:" + request);
                            ToastUtils.showMessage(MeActivity.this, getString(R.string.net_bad));
                        }

                        @Override
                        public void onResponse(String response) {
                            Logger.e(TAG, "response:relalist:" + response);
                            String returnCode = ToolsUtils.getReturnCode(response);
                            // Any return code other than "0", including a null one, leaves both
                            // the table and the strip unchanged and shows no message.
                            if ("0".equals(returnCode)) {
                                Gson gson = new Gson();
                                List<CaresBean.MesssageBodyBean> careList =
                                        gson.fromJson(response, CaresBean.class).getMesssageBody();
                                // The table is cleared before inserting, so the server list fully
                                // replaces local rows; an empty or null body leaves the table
                                // empty and the strip with only its two blank entries.
                                getRelativeInfoDao().deleteAll();
                                // Each entry is read through getCareUser, getDeviceBase and
                                // getLastReport without null checks, so every entry must carry all
                                // three parts.
                                if (careList != null && careList.size() > 0) {
                                    for (int i = 0; i < careList.size(); i++) {
                                        RelativeTable relative = new RelativeTable();
                                        relative.setCareUserCode(careList.get(i).getCareUser().getCareUserCode());
                                        relative.setUserCode(careList.get(i).getCareUser().getUserCode());
                                        relative.setUserImgUrl(careList.get(i).getCareUser().getUserImgUrl());
                                        relative.setUserImg(careList.get(i).getCareUser().getUserImg());
                                        relative.setCareUserName(careList.get(i).getCareUser().getCareUserName());
                                        relative.setMacId(careList.get(i).getCareUser().getMacId());
                                        relative.setNetStatus(careList.get(i).getDeviceBase().getNetStatus());
                                        relative.setChargeStatus(careList.get(i).getDeviceBase().getCharegeStatus());
                                        relative.setBatteryValue(careList.get(i).getDeviceBase().getBatteryValue());
                                        relative.setReportCode(careList.get(i).getLastReport().getReportCode());
                                        relative.setReportDate(careList.get(i).getLastReport().getReportDate());
                                        relative.setScore(careList.get(i).getLastReport().getScore());
                                        relative.setTypeCodeHub(careList.get(i).getCareUser().getTypeCodeHub());
                                        relative.setWifiName(careList.get(i).getCareUser().getWifiName());
                                        relative.setWifiStatus(careList.get(i).getDeviceBase().getWifiStatus());
                                        getRelativeInfoDao().insert(relative);
                                    }
                                }
                                // Redraws the strip from the rows just written, keeping the view
                                // in step with the database.
                                getRelativeDatas();

                            }
                        }
                    }, json);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the strip's data: every stored relative in query order, followed by two empty
     * RelativeTable entries. For example, two stored relatives give a list of size 4.
     */
    private void getRelativeDatas() {
        friendList.clear();
        Query<RelativeTable> query = getRelativeInfoDao().queryBuilder().build();
        // A copy: greenDAO hands back an unmodifiable list when the table is empty.
        friendList = new ArrayList<>(query.list());
        // The item click handler relies on these two trailing entries: position 0 is the bind
        // action and the last position does nothing.
        friendList.add(new RelativeTable());
        friendList.add(new RelativeTable());
        mAdapter.updateListView(friendList);
    }

    /**
     * Every read and write of relatives in this screen goes through the application-wide DAO
     * session, so other screens see the same rows.
     */
    private RelativeTableDao getRelativeInfoDao() {
        return MyApplication.getInstance().getDaoSession().getRelativeTableDao();
    }

    private void initBar() {
        // 实现渐变效果的关键布局，Toolbar的外层view，这个view负责渐变
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        // 获取NestedScrollView
        mNestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        collapsingToolbarLayout.setTitle("   ");// 设置titile
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);// 设置收缩后Toolbar上字体的颜色
        collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);// 设置展开后Toolbar上字体的颜色

        // 监听Appbar的滚动事件
        AppBarLayout mAppBarLayout = (AppBarLayout) findViewById(R.id.layout_appbar);
        // Only fully expanded and fully collapsed states change anything; while the bar is
        // part-way scrolled, the last visibility set stays.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // Expanded shows the big title; collapsed swaps it for the small avatar and name,
                // which initEvent and setImg fill in.
                if (state == State.EXPANDED) {
                    // 展开状态
                    iv_smallicon.setVisibility(View.GONE);
                    tv_smallname.setVisibility(View.GONE);
                    tvTitle.setVisibility(View.VISIBLE);
                } else if (state == State.COLLAPSED) {
                    // 折叠状态
                    iv_smallicon.setVisibility(View.VISIBLE);
                    tv_smallname.setVisibility(View.VISIBLE);
                    tvTitle.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Looks up the views, wires click handling to onClick, and sets up the relatives strip and its
     * adapter.
     */
    private void assignViews() {
        findViewById(R.id.rl_wifi).setOnClickListener(this);
        tv_more = (TextView) findViewById(R.id.tv_mefriend_more);
        ivBreak = (ImageView) findViewById(R.id.iv_break);
        iv_smallicon = (ImageView) findViewById(R.id.iv_smallicon);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tv_smallname = (TextView) findViewById(R.id.tv_smallname);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivPhoto = (ImageView) findViewById(R.id.iv_photo);
        tvName = (TextView) findViewById(R.id.tv_name);
        rlPhoto = (RelativeLayout) findViewById(R.id.rl_photo);
        rlHelp = (RelativeLayout) findViewById(R.id.rl_help);
        rlPolicy = (RelativeLayout) findViewById(R.id.rl_policy);
        rlAbout = (RelativeLayout) findViewById(R.id.rl_about);
        horizontalListView = (HorizontalListView) findViewById(R.id.horizontalListview_friendslist);
        // Stops the outer scroll view from taking horizontal drags on the strip as vertical
        // scrolls.
        horizontalListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 只要触摸HorizontalListView，让NestedScrollView停止拦截事件
                mNestedScrollView.requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the touch unconsumed, so the list view still scrolls and
                // receives item clicks.
                return false;
            }
        });

        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both binding paths pass changeBind false; only the direct AddDeviceActivity path
                // adds isSkip false.
                if (position == 0) {//绑定手环
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("changeBind", false);

                    // With no stored relatives the user goes straight to the add-device flow;
                    // otherwise a camera permission check leads to QR scanning.
                    if (getRelativeInfoDao().count() == 0) {
                        bundle.putBoolean("isSkip", false);
                        IntentUtils.startActivity(MeActivity.this, AddDeviceActivity.class, bundle);
                    } else {
                        mayRequestLocation();//扫描二维码绑定
                    }



                } else if (position == friendList.size() - 1) {
                    // last item has no action
                } else {
                    // Positions are shifted by one against friendList. With two relatives the list
                    // has size 4: position 0 binds, positions 1 and 2 open indexes 0 and 1, and
                    // position 3 is the last item and does nothing.
                    RelativeTable relative = friendList.get(position-1);
                    Log.e(TAG, "name:" + relative.getTypeCodeHub());
                    Bundle bundle = new Bundle();
                    bundle.putString("careName", relative.getCareUserName());
                    bundle.putString("imgUrl", relative.getUserImgUrl());
                    bundle.putString("img", relative.getUserImg());
                    bundle.putString("careCode", relative.getCareUserCode());
                    bundle.putString("deviceId", relative.getMacId());
                    bundle.putString("deviceType", relative.getTypeCodeHub());
                    bundle.putString("wifiName", relative.getWifiName());
                    // getId returns a boxed Long unboxed by putLong, so the row must have been
                    // loaded from the database with an id set.
                    bundle.putLong("id", relative.getId());
                    // Request code 7 is not checked in onActivityResult, which switches only on
                    // the result code.
                    IntentUtils.startActivityForResult(MeActivity.this, RelativeInfoActivity.class, 7, bundle);


                }
            }
        });
        // The list view is given mAdapter here; later data changes reach it through
        // updateListView.
        horizontalListView.setAdapter(mAdapter);

        tvTitle.setText(getString(R.string.me));
        ivBreak.setVisibility(View.VISIBLE);
        ivBreak.setOnClickListener(this);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(getString(R.string.exit));
        findViewById(R.id.tv_statement).setOnClickListener(this);
        tvRight.setOnClickListener(this);
        ivPhoto.setOnClickListener(this);
        rlHelp.setOnClickListener(this);
        rlPolicy.setOnClickListener(this);
        rlAbout.setOnClickListener(this);
        tv_more.setOnClickListener(this);
    }

    /**
     * Refreshes the header name and avatar from UserManager; a null user name leaves the previous
     * text in place.
     */
    private void initEvent() {
        userDto = UserManager.getInstance(this).getUserDto();
        if (userDto.getUserName() != null) {
            tvName.setText("" + userDto.getUserName());
            tv_smallname.setText("" + userDto.getUserName());
        }
        setImg();

    }


    /**
     * Checks the CAMERA permission at runtime only on API 23 and above; below that the permission
     * comes with install, so scanning starts directly.
     */
    private void mayRequestLocation() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            //判断是否已经赋予权限
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA);
            // When not granted, the request result arrives in onRequestPermissionsResult, which
            // starts scanning only if the first result is granted; a denial does nothing further.
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, REQUEST_FINE_LOCATION);

            } else {
                Logger.i(TAG, "request permission");
                scanQRCode();
            }
        } else {
            scanQRCode();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Scanning starts once the camera is granted.
        if (requestCode == REQUEST_FINE_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            scanQRCode();
        }
    }

    /**
     * Opens CaptureActivity with changeBind false and fromHome true; it is started without
     * expecting a result.
     */
    private void scanQRCode() {
        // 启动二维码扫描
        Bundle bundle = new Bundle();
        bundle.putBoolean("changeBind", false);
        bundle.putBoolean("fromHome", true);
        Intent intent = new Intent(MeActivity.this, CaptureActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Loads the avatar into both the large photo and the small collapsed-bar icon, so the two
     * always match.
     */
    private void setImg() {
        Log.e("设置头像", "setImg");
        String url = userDto.getHeadImgUrl();
        // Only URLs beginning with "http" are fetched; a null, empty or other URL falls back to
        // the default koala image.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {

            // Target decode size is 100 dp square, converted to pixels, for example 300 by 300 px
            // when one dp is three pixels.
            ImageSize imageSize = new ImageSize(DpToPxUtils.dip2px(MeActivity.this, 100), DpToPxUtils.dip2px(MeActivity
                    .this, 100));
            ImageLoader.getInstance().loadImage(url, imageSize, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                    // A failed load shows the default image in both views; a cancelled load leaves
                    // whatever was there before.
                    ivPhoto.setImageResource(R.mipmap.koala_mid);
                    iv_smallicon.setImageResource(R.mipmap.koala_mid);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    //设置头像

                    if (bitmap == null) {
                        // A successful callback can still deliver a null bitmap, handled the same
                        // way as a failure.
                        ivPhoto.setImageResource(R.mipmap.koala_mid);
                        iv_smallicon.setImageResource(R.mipmap.koala_mid);
                    } else {
                        Logger.e(TAG, "加载网络头像");
                        // Each view gets its own rounded copy made from the same bitmap.
                        ivPhoto.setImageBitmap(DpToPxUtils.toRoundBitmap(bitmap));
                        iv_smallicon.setImageBitmap(DpToPxUtils.toRoundBitmap(bitmap));
                    }

                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });

        } else {
            // Default avatar path for users without a web URL.
            ivPhoto.setImageResource(R.mipmap.koala_mid);
            iv_smallicon.setImageResource(R.mipmap.koala_mid);
            Logger.e(TAG, "默认头像");
        }
    }


    @Override
    public void onClick(View v) {
        // All clickable rows and header buttons share this handler; ids not listed here are
        // ignored.
        switch (v.getId()) {
            case R.id.iv_break:
                IntentUtils.finish(this);
                break;
            case R.id.iv_photo:
                // Opening the profile editor is the path by which onActivityResult gets
                // RESULT_EDIT_MYINFO and reloads the header.
                IntentUtils.startActivityForResult(this, MyInfoActivity.class, Constants.REQUEST_EDIT_MYINFO);
                break;
            case R.id.tv_statement:
                IntentUtils.startActivity(this, StatementActivity.class);
                break;
            case R.id.rl_help:
                IntentUtils.startActivity(this, HelpActivity.class);
                break;
            case R.id.rl_policy:
                IntentUtils.startActivity(this, PrivacyActivity.class);
                break;

            case R.id.rl_about:
                IntentUtils.startActivity(this, AboutActivity.class);
                break;
            case R.id.rl_wifi:
                IntentUtils.startActivity(this, WifiInterActivity.class, new Bundle());
                break;
            case R.id.tv_right:
                // Logout is not sent right away; it goes through a confirmation dialog first.
                DialogShow();
                break;
            case R.id.tv_mefriend_more:
                // Records an analytics event before opening the full relatives list.
                MobclickAgent.onEvent(this, "friends_navigation");
                IntentUtils.startActivity(this, RelativeListActivity.class);
                break;


        }
    }

    /**
     * Builds the logout confirmation with a no button and a single yes entry in the other-buttons
     * array.
     */
    private void DialogShow() {
        AlertView alertView = new AlertView(getString(android.R.string.dialog_alert_title), getString(R.string.is_logout), getString(R.string.no), new String[]{getString(R.string.yes)},
                null, this, AlertView.Style.Alert, new OnItemClickListener() {

            @Override
            public void onItemClick(Object o, int position) {
                // Only position 0 calls logout.
                if (position == 0) {
                    logout();
                }
            }
        });
        alertView.show();
    }

    private void logout() {
        Logger.e(TAG, "logout");
        // The body is an empty JSON object; postJsonAndHeader sends it along with whatever headers
        // it adds.
        JSONObject json = new JSONObject();
        OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.LOGOUT.getValue(),
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        Logger.e(TAG, "request:" + request);
                        ToastUtils.showMessage(MeActivity.this, getString(R.string.net_bad));
                    }

                    @Override
                    public void onResponse(String response) {
                        Logger.e(TAG, "response:" + response);
                        String returnCode = ToolsUtils.getReturnCode(response);
                        // A non-"0" code shows the same network error text as a failed request,
                        // and the user stays signed in.
                        if ("0".equals(returnCode)) {//退出成功
                            // The local user rows go first, then the UserManager instance is
                            // reset, so later getUserDto calls cannot reuse the signed-out user.
                            getUserTableDao().deleteAll();
                            UserManager.getInstance(
                                    MeActivity.this).setInstanceNull();
                            // Logs the user table's row count right after the delete, to confirm
                            // the table is empty.
                            Logger.e(TAG,"tuichudenglu:"+getUserTableDao().queryBuilder().build().list().size());
                            // All tracked activities finish before FirstActivity starts, so back
                            // navigation cannot return to signed-in screens.
                            ActManager.getAppManager().finishAllActivity();
                            IntentUtils.startActivity(MeActivity.this, FirstActivity.class);


                        } else {
                            ToastUtils.showMessage(MeActivity.this,
                                    getString(R.string.net_bad));
                        }
                    }
                }, json);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This switches on the result code, not the request code. Any launched screen that returns
        // RESULT_EDIT_MYINFO triggers a reload of the user's name and avatar.
        switch (resultCode) {
            // Reloads through initEvent, which fetches the user record again and reloads the
            // avatar with setImg.
            case Constants.RESULT_EDIT_MYINFO:
                Log.e("me","chongxinjiazai");
                initEvent();
                break;
        }
    }

}
