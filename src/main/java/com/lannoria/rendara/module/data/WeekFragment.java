/*
 * Shows a weekly sleep report: summary text fields plus a histogram of daily scores, whose bars
 * open the daily report. A caller picks the week through setWeekDate. loadDataWeek draws any
 * cached reply keyed by user code, the week key from TimeMethodUtils.StandardWeekDays and
 * "week_daily", then posts WEEK_REPORT. A reply with return code "0" is cached and redrawn if its
 * date is still weekData. parseWeekDaily decodes the JSON with Gson, and setData fills the text
 * fields and rebuilds the histogram list. Unlike the month view, any change of the date string
 * reloads, even within one week.
 */
package com.lannoria.rendara.module.data;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lannoria.rendara.R;
import com.lannoria.rendara.bean.WeekportBean;
import com.lannoria.rendara.http.OkHttpClientManager;
import com.lannoria.rendara.http.url.UserMethod;
import com.lannoria.rendara.http.url.HttpBaseUrl;
import com.lannoria.rendara.utils.IntentUtils;
import com.lannoria.rendara.utils.Logger;
import com.lannoria.rendara.utils.TimeMethodUtils;
import com.lannoria.rendara.utils.TimeUtils;
import com.lannoria.rendara.utils.ToastUtils;
import com.lannoria.rendara.utils.ToolsUtils;
import com.lannoria.rendara.utils.UtilSharedPreference;
import com.lannoria.rendara.view.ui.HisData;
import com.lannoria.rendara.view.ui.Histogram;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周报告
 */
public class WeekFragment extends Fragment {

    private final String TAG = "WeekFragment";

    private View rootView;
    private ScrollView mScrollView;

    private PullToRefreshScrollView mPullToRefreshScrollView;
    /**
     * Read from the host ChartActivity in onCreate; sent in each request and used as the first
     * part of the cache key.
     */
    private String careUserCode;

    //---周统计控件---
    private Histogram mHistogram;
    //---周统计控件---

    //---报告---
    private LinearLayout chartLayout;
    private LinearLayout layout_normal;
    //---报告---

    //---数据---
    private TextView mSleepSuggest, tv_sleep_regular, tv_sleep_score, tv_avg_sleeptime, tv_short_sleeptime;
    //---数据---
    private String weekData;
    /**
     * False until the first setWeekDate call, which therefore always loads.
     */
    private boolean dateSet;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_week, container, false);
        initWidget(rootView);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host is not ChartActivity.
        careUserCode = ((ChartActivity) getActivity()).getCareUserCode();
        weekData = TimeUtils.getStringDate();
    }

    private void initWidget(View rootView) {

        //---数据---
        mSleepSuggest = ((TextView) rootView.findViewById(R.id.sleep_suggest));
        tv_sleep_regular = ((TextView) rootView.findViewById(R.id.tv_sleep_regular));
        tv_sleep_score = ((TextView) rootView.findViewById(R.id.tv_sleep_score));
        tv_avg_sleeptime = ((TextView) rootView.findViewById(R.id.tv_avg_sleeptime));
        tv_short_sleeptime = ((TextView) rootView.findViewById(R.id.tv_short_sleeptime));

        //---周统计控件---
        layout_normal = (LinearLayout) rootView.findViewById(R.id.layout_normal);
        chartLayout = (LinearLayout) rootView.findViewById(R.id.chartLayout);
        mHistogram = (Histogram) rootView.findViewById(R.id.mHistogram);
        RelativeLayout labelLayout = (RelativeLayout) rootView.findViewById(R.id.labelLayout);

        //下拉刷新
        mPullToRefreshScrollView = ((PullToRefreshScrollView) rootView.findViewById(R.id.scrollView));
        mScrollView = mPullToRefreshScrollView.getRefreshableView();
        // Stretches short content to the viewport height so the whole view can be pulled.
        mScrollView.setFillViewport(true);
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Reloads weekData; the pull gesture has already shown the indicator, so
                // setRefreshing is skipped.
                loadDataWeek(weekData, careUserCode, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });

    }

    /**
     * A null body draws an empty histogram and returns, leaving the text fields with whatever they
     * showed before.
     */
    private void setData(WeekportBean.MesssageBodyBean messsageBody) {

        List<HisData> mList = new ArrayList<>();
        if (messsageBody == null) {
            mHistogram.setHisDatas(mList);
            return;
        }

        //指导建议
        mSleepSuggest.setText(messsageBody.getSleepSuggest() + "");
        //睡眠健康情况
        if ("good".equals(messsageBody.getSleepQuality())) {
            tv_sleep_regular.setText(getString(R.string.chat_good));
        } else if ("normal".equals(messsageBody.getSleepQuality())) {
            tv_sleep_regular.setText(getString(R.string.zhengchang));
        } else if ("bad".equals(messsageBody.getSleepQuality())) {
            tv_sleep_regular.setText(getString(R.string.chat_general));
        } else if (TextUtils.isEmpty(messsageBody.getSleepQuality())) {
            tv_sleep_regular.setText("- -");
            mSleepSuggest.setText("");
        }

        //平均分
        tv_sleep_score.setText(messsageBody.getAvgScore() + "");

        int avg_sleep = messsageBody.getAvgSleep();
        int short_sleep = messsageBody.getShortSleep();
        // Minutes to hours and minutes, e.g. 450 gives 7 and 30, shown as 7h30min with smaller
        // unit text.
        tv_avg_sleeptime.setText(Html.fromHtml(avg_sleep / 60 + "<small><small>h</small></small>" +
                avg_sleep % 60 + "<small><small>min</small></small>"));

        tv_short_sleeptime.setText(Html.fromHtml(short_sleep / 60 + "<small><small>h</small></small>" +
                short_sleep % 60 + "<small><small>min</small></small>"));

        //---周统计控件---
        List<WeekportBean.MesssageBodyBean.DayScoresBean> dayScores = messsageBody.getDayScores();
        // Bars are built only when exactly seven entries arrive; any other count draws an empty
        // histogram.
        if (dayScores.size() == 7) {
            for (int i = 0; i < dayScores.size(); i++) {
                // Null entries are skipped, so fewer than seven bars can be drawn, while the
                // entries after them keep the weekday label of their own index.
                if (dayScores.get(i) != null) {
                    HisData hisData = new HisData();
                    String data = dayScores.get(i).getReportDate();
                    hisData.setValue(dayScores.get(i).getScore());
                    hisData.setData(data);//日期
                    // The last two characters of the report date are parsed as the day number;
                    // non-digits throw NumberFormatException.
                    hisData.setDay(Integer.parseInt(data.substring(data.length() - 2, data.length())));//第几天
                    // The weekday label comes from the list position, not from the date: index 0
                    // is Sun through index 6 Sat.
                    switch (i) {//星期
                        case 0:
                            hisData.setWeek("Sun");
                            break;
                        case 1:
                            hisData.setWeek("Mon");
                            break;
                        case 2:
                            hisData.setWeek("Tue");
                            break;
                        case 3:
                            hisData.setWeek("Wed");
                            break;
                        case 4:
                            hisData.setWeek("Thu");
                            break;
                        case 5:
                            hisData.setWeek("Fri");
                            break;
                        case 6:
                            hisData.setWeek("Sat");
                            break;
                    }

                    mList.add(hisData);
                }
            }
        }

        // Always set, even when empty, so bars from an earlier week are replaced.
        mHistogram.setHisDatas(mList);

        //柱状图点击监听
        mHistogram.setOnHistogramItemClickListener(new Histogram.OnHistogramItemClickListener() {
            @Override
            public void OnHistogramItemClick(HisData HisData) {
                Logger.e(TAG, "dianji:shijian:" + HisData.getData());
                //跳转日报告界面
                if (HisData.getValue() == null ||
                        HisData.getValue() == 0 ||
                        HisData.getData() == null) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.no_data));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("careCode", careUserCode);
                    bundle.putBoolean("fromHome", false);
                    bundle.putString("selectDate", HisData.getData());
                    IntentUtils.startActivity(getActivity(), DailyActivity.class, bundle);
                }

            }
        });
    }


    /**
     * 设置周报告日期
     */
    public void setWeekDate(String date, boolean showRefresh) {
        // The log line concatenates a null date without throwing.
        Logger.e(TAG, "周报告选择日期：" + date);
        // The first date loads; after it any different date string reloads, even a day in the
        // same week. date must not be null.
        if (!dateSet || !date.equals(weekData)) {
            dateSet = true;
            weekData = date;
            loadDataWeek(weekData, careUserCode, showRefresh);
        }

    }


    /**
     * 周报告
     */
    private void loadDataWeek(final String date, final String careUserCode, boolean showRefresh) {
        // Computed once, so the cache read and the later save use the same key for the requested
        // date even if weekData changes meanwhile.
        final String weekday = TimeMethodUtils.StandardWeekDays(date);

        // When detached, the cache read is skipped but the request is still sent.
        if (getActivity() != null) {
            String week_daily = UtilSharedPreference.getStringValue(getActivity(),
                    careUserCode + weekday + "week_daily",
                    "");

            // The cached copy is drawn before the network call, so the last known week shows while
            // it runs.
            if (week_daily != null && !TextUtils.isEmpty(week_daily)) {
                //本地解析
                parseWeekDaily(week_daily);

            }
        }

        if (showRefresh) {
            // Avoids restarting the indicator when the pull gesture already started it.
            if (!mPullToRefreshScrollView.isRefreshing()) {
                mPullToRefreshScrollView.setRefreshing();
            }
        }

        JSONObject accumulate = new JSONObject();
        try {
            accumulate.accumulate("careUserCode", careUserCode);
            // The full chosen date is sent; the week key is used only for caching.
            accumulate.accumulate("day", date);
            Log.e(TAG, "JSON:" + accumulate);
            OkHttpClientManager.postJsonAndHeader(
                    HttpBaseUrl.BASE_URL + UserMethod.WEEK_REPORT.getValue(),
                    new OkHttpClientManager.StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Logger.e(TAG, "request:" + request);
                            // Drops replies that arrive after the fragment is detached, since
                            // getString needs it attached.
                            if (!isAdded()) return;
                            ToastUtils.showMessage(getActivity(), getString(R.string.net_bad));
                            mPullToRefreshScrollView.onRefreshComplete();
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.e(TAG, "response:week:" + response);
                            if (!isAdded()) return;
                            // The indicator stops for every reply, whatever its return code.
                            mPullToRefreshScrollView.onRefreshComplete();
                            String returnCode = ToolsUtils.getReturnCode(response);
                            // Any return code other than "0" is neither cached nor drawn, so the
                            // previous report stays on screen.
                            if ("0".equals(returnCode)) {
                                // Stored under the key computed from the requested date, not the
                                // current weekData.
                                UtilSharedPreference.saveString(
                                        getActivity(),
                                        careUserCode + weekday + "week_daily",
                                        response);

                                // A reply for a week chosen before the current one is kept, not drawn.
                                if (date.equals(weekData)) parseWeekDaily(response);
                            }
                        }
                    }, accumulate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Used by both the cached path and the network path, so both draw through setData.
     */
    private void parseWeekDaily(String result) {
        Gson gson = new Gson();
        WeekportBean weekportBean = gson.fromJson(result, WeekportBean.class);
        WeekportBean.MesssageBodyBean messsageBody = weekportBean.getMesssageBody();
        setData(messsageBody);
    }


}
