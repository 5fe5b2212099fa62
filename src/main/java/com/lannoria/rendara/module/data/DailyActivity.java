/*
 * Shows daily reports in a pager, in one of two modes chosen by the "fromHome" intent extra. From
 * home, it asks the DAILY_WEEK endpoint for a report list and shows tabs plus a date label that
 * follows the current page. Otherwise it asks DAILY_DAY for the single report of the "selectDate"
 * extra and shows that date in place of the tabs. Both paths first show any response cached in
 * shared preferences under a key built from the care code, then request fresh data. A "0" reply is
 * parsed into mList, a new adapter is built, and the cache is replaced. Back returns to
 * WelcomeActivity when the "isStart" extra is set, otherwise it finishes.
 */
package com.lannoria.rendara.module.data;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseFragmentActivity;
import com.lannoria.rendara.base.MyApplication;
import com.lannoria.rendara.bean.DailyBean;
import com.lannoria.rendara.bean.DailyWeekBean;
import com.lannoria.rendara.http.OkHttpClientManager;
import com.lannoria.rendara.http.url.UserMethod;
import com.lannoria.rendara.http.url.HttpBaseUrl;
import com.lannoria.rendara.module.WelcomeActivity;
import com.lannoria.rendara.module.me.H5ShowActivity;
import com.lannoria.rendara.utils.IntentUtils;
import com.lannoria.rendara.utils.Logger;
import com.lannoria.rendara.utils.ToastUtils;
import com.lannoria.rendara.utils.ToolsUtils;
import com.lannoria.rendara.utils.UtilSharedPreference;
import com.lannoria.rendara.view.adapter.MyViewPagerAdapter;
import com.lannoria.rendara.view.smarttablayout.SmartTabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名 DailyActivity
 */

public class DailyActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private final String TAG = "DailyActivity";
    private ImageButton backButton;
    private ViewPager pager;
    private SmartTabLayout tabs;
    private DisplayMetrics dm;
    private TextView tvDate, tvSelectDate;
    private MyViewPagerAdapter adapter;
    /**
     * Shared by both parse methods and cleared at the start of each parse, so the network result
     * replaces the cached pages instead of being appended to them.
     */
    private List<DailyWeekBean.MesssageBodyBean.ReportListBean> mList = new ArrayList<>();
    /**
     * The defaults apply when the extras are absent: home mode on, and back simply finishes.
     */
    private boolean fromHome = true, isStart;
    private String careUserCode,selectDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily);
        careUserCode = getIntent().getStringExtra("careCode");
        fromHome = getIntent().getBooleanExtra("fromHome", true);
        isStart = getIntent().getBooleanExtra("isStart", false);
        // Copies the mode into the application-wide isHome field.
        MyApplication.getInstance().isHome = fromHome;
        assignViews();
        if (fromHome) {
            // INVISIBLE rather than GONE keeps each view's layout space in both modes.
            tvSelectDate.setVisibility(View.INVISIBLE);
            tabs.setVisibility(View.VISIBLE);
            tvDate.setVisibility(View.VISIBLE);
            get7Daily(careUserCode);
        } else {
            selectDate = getIntent().getStringExtra("selectDate");
            tvSelectDate.setText(selectDate);
            tvSelectDate.setVisibility(View.VISIBLE);
            tabs.setVisibility(View.INVISIBLE);
            tvDate.setVisibility(View.INVISIBLE);
            get1Daily(careUserCode, selectDate);
        }

    }


    private void assignViews() {
        dm = this.getResources().getDisplayMetrics();
        pager = findViewById(R.id.pager);
        tabs = findViewById(R.id.tabs);
        backButton = findViewById(R.id.backButton);
        tvDate = findViewById(R.id.tv_date);
        tvSelectDate = findViewById(R.id.tv_selectDate);
        backButton.setOnClickListener(this);
        pager.addOnPageChangeListener(this);
        findViewById(R.id.ib_dec).setOnClickListener(this);
    }

    private void setTabsValue() {
    }

    /**
     * Builds a fresh adapter on every call. The null check matters because onDestroy clears pager,
     * so a response that arrives after destruction builds the adapter but skips all view work.
     */
    private void setAdapter(List<DailyWeekBean.MesssageBodyBean.ReportListBean> list) {
        adapter = new MyViewPagerAdapter(getSupportFragmentManager(), list);
        if (pager != null) {
            pager.setAdapter(adapter);
            tabs.setViewPager(pager);
            pager.setCurrentItem(0);
            tvDate.setText(adapter.getDate(0));
        }
    }

    private void get7Daily(String careUserCode) {
        // Cached under the care code plus "seven_daily", so each care user keeps a separate list.
        String dailys = UtilSharedPreference.getStringValue(this, careUserCode + "seven_daily", "");
        if (!TextUtils.isEmpty(dailys)) {
            Logger.e(TAG, "daily:加载缓存");
            // The cached copy is shown at once; the request below then replaces it if the server
            // answers with "0".
            parse7Daily(dailys);
        }

        JSONObject json = new JSONObject();
        try {
            json.accumulate("careUserCode", careUserCode);
            Logger.e(TAG, "JSON:" + json);
            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.DAILY_WEEK.getValue(), new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Logger.e(TAG, "request:" + request);
                    ToastUtils.showMessage(DailyActivity.this, getString(R.string.net_bad));
                }

                @Override
                public void onResponse(String response) {
                    Log.e(TAG, "response:7daily:" + response);
                    String returnCode = ToolsUtils.getReturnCode(response);
                    if ("0".equals(returnCode)) {
                        parse7Daily(response);
                        // Only "0" replies are cached, so a failure or error code leaves the
                        // previous cache and pages in place.
                        UtilSharedPreference.saveString(DailyActivity.this, careUserCode + "seven_daily", response);
                    }

                }
            }, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parse7Daily(String json) {
        Gson gson = new Gson();
        List<DailyWeekBean.MesssageBodyBean.ReportListBean> reportList = gson.fromJson(json, DailyWeekBean.class).getMesssageBody().getReportList();
        mList.clear();
        for (int i = 0; i < reportList.size(); i++) {
            // Skips null entries and entries whose toString is empty, so only real reports become
            // pages.
            if (reportList.get(i) == null || reportList.get(i).toString().length() <= 0) {
            } else {
                mList.add(reportList.get(i));
            }
        }

        Logger.e(TAG, "reportSIZE:" + reportList.size() + ";mListsize:" + mList.size());
        // When no entry remains, setAdapter is not called and the pager keeps whatever adapter it
        // had.
        if (mList.size() > 0) {
            setAdapter(mList);
        }
    }

    private void get1Daily(String careUserCode, final String date) {
        // The date is part of the key, so each selected day is cached apart from the others and
        // from the week list, even though the suffix is the same.
        String daily = UtilSharedPreference.getStringValue(this, careUserCode + date + "seven_daily", "");
        if (!TextUtils.isEmpty(daily)) {
            Logger.e(TAG, "daily:加载缓存");
            parse1Daily(daily);
        }

        JSONObject json = new JSONObject();
        try {
            json.accumulate("careUserCode", careUserCode);
            json.accumulate("day", date);
            Logger.e(TAG, "JSON:" + json);
            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.DAILY_DAY.getValue(), new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Logger.e(TAG, "request:" + request);
                    ToastUtils.showMessage(DailyActivity.this, getString(R.string.net_bad));
                }

                @Override
                public void onResponse(String response) {
                    Log.e(TAG, "response:1daily:" + response);
                    ToolsUtils.putTxt(response);
                    String returnCode = ToolsUtils.getReturnCode(response);
                    if ("0".equals(returnCode)) {
                        parse1Daily(response);
                        UtilSharedPreference.saveString(DailyActivity.this, careUserCode + date + "seven_daily", response);
                    }
                }
            }, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parse1Daily(String json) {
        Gson gson = new Gson();
        // The single-day reply holds one report of the same type the week list uses, so it goes
        // through the same list and adapter as a one-page pager.
        DailyWeekBean.MesssageBodyBean.ReportListBean message = gson.fromJson(json, DailyBean.class).getMesssageBody();
        mList.clear();
        if (message != null) {
            mList.add(message);
        }
        if (mList.size() > 0) {
            setAdapter(mList);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backButton) {
            // When launched with isStart, back goes to WelcomeActivity instead of just closing.
            if (isStart) {
                IntentUtils.startActivityAndFinish(this, WelcomeActivity.class);
            } else {
                IntentUtils.finish(this);
            }
        } else if (v.getId() == R.id.ib_dec) {
            Bundle bundle = new Bundle();
            bundle.putString("name", getResources().getString(R.string.daily_dayexplain));
            // Picks the help page by country code: DAILY_URL for "CN", DAILY_URL_TCH for "TW" or
            // "HK", and DAILY_URL_EN for any other code.
            String language = ToolsUtils.getCountry(getApplicationContext());
            if (language.equals("CN")) {
                bundle.putString("url", HttpBaseUrl.DAILY_URL);
            } else if (language.equals("TW") || language.equals("HK")) {
                bundle.putString("url", HttpBaseUrl.DAILY_URL_TCH);
            } else {
                bundle.putString("url", HttpBaseUrl.DAILY_URL_EN);
            }

            IntentUtils.startActivity(this, H5ShowActivity.class, bundle);
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back button.
        if (isStart) {
            IntentUtils.startActivityAndFinish(this, WelcomeActivity.class);
        } else {
            IntentUtils.finish(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing pager makes setAdapter skip its view work for responses that arrive late.
        pager = null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // adapter stays null until the first successful parse. After that, the date label follows
        // the selected page.
        if (adapter != null) {
            tvDate.setText(adapter.getDate(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
