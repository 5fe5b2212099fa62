/*
 * Shows a monthly sleep report for the user whose code the host ChartActivity supplies: summary
 * text fields plus a calendar of per-day scores. A caller picks the month through setMonthDate,
 * and that needs the view, since it writes to the calendar. loadMonthWeek first draws any reply
 * cached in shared preferences for that user and month, then posts the request, caches a reply
 * with return code "0" and redraws it if its date is still monthDate. praseMonth turns the JSON
 * into a WeekportBean with Gson, and setData fills the views. Pulling down reloads the current
 * month, and tapping a scored day opens DailyActivity for that day.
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
import com.lannoria.rendara.utils.TimeUtils;
import com.lannoria.rendara.utils.ToastUtils;
import com.lannoria.rendara.utils.ToolsUtils;
import com.lannoria.rendara.utils.UtilSharedPreference;
import com.lannoria.rendara.view.ui.CalendarCard;
import com.lannoria.rendara.view.ui.CustomDate;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 月报告
 */
public class MonthFragment extends Fragment {

    private final String TAG = "MonthFragment";

    private View rootView;

    /**
     * Read from the host activity in onCreate; sent in every request and used as the first part of
     * the cache key.
     */
    private String careUserCode;
    private ScrollView mScrollView;

    private PullToRefreshScrollView mPullToRefreshScrollView;

    //---日历控件---
    private RelativeLayout mCalendarRelativeLayout;
    private CalendarCard mCalendarCard;
    /**
     * Date currently shown; its first seven characters select the month. Starts as
     * TimeUtils.getStringDate() in onCreate and changes only in setMonthDate, and replies are
     * drawn only while their date equals it.
     */
    private String monthDate;
    /**
     * False until the first setMonthDate call, so that call always loads even when its month
     * matches the default monthDate.
     */
    private boolean dateSet;
    //---日历控件---

    //---报告---
    private View mChartLayout;
    private View layoutNormal;
    //---报告---

    //---数据---
    private TextView mSleepSuggest, tvSleepRegular, tvSleepScore, tvAvgSleeptime, tvShortSleeptime;
    //---数据---

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_month, container, false);
        initWidget(rootView);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // ChartActivity.
        careUserCode = ((ChartActivity) getActivity()).getCareUserCode();
        // Default date, so a pull-down before any setMonthDate call still has a month to request.
        monthDate = TimeUtils.getStringDate();
    }

    private void initWidget(View rootView) {
        //---数据---
        mSleepSuggest = ((TextView) rootView.findViewById(R.id.sleep_suggest));
        tvSleepRegular = ((TextView) rootView.findViewById(R.id.tv_sleep_regular));
        tvSleepScore = ((TextView) rootView.findViewById(R.id.tv_sleep_score));
        tvAvgSleeptime = ((TextView) rootView.findViewById(R.id.tv_avg_sleeptime));
        tvShortSleeptime = ((TextView) rootView.findViewById(R.id.tv_short_sleeptime));

        //---月报告控件---
        mCalendarRelativeLayout = ((RelativeLayout) rootView.findViewById(R.id.mCalendarRelativeLayout));
        mCalendarCard = (CalendarCard) rootView.findViewById(R.id.calendarCard);
        mChartLayout = rootView.findViewById(R.id.chartLayout);
        layoutNormal = rootView.findViewById(R.id.layout_normal);

        //下拉刷新
        mPullToRefreshScrollView = ((PullToRefreshScrollView) rootView.findViewById(R.id.scrollView));
        mScrollView = mPullToRefreshScrollView.getRefreshableView();
        // Stretches the scroll content to the viewport height when it is shorter, so the pull area
        // covers the whole view.
        mScrollView.setFillViewport(true);
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Reloads the month already chosen; the refresh indicator is already showing, so
                // the isRefreshing guard skips setRefreshing.
                loadMonthWeek(monthDate, careUserCode, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });

        // Runs after mCalendarCard is found above, which the listener setup needs.
        initCalendarView();

    }

    /**
     * 请求本月数据
     *
     * @param monthData 选择日期
     */
    private void loadMonthWeek(final String monthData, final String careUserCode, boolean showRefresh) {
        // Characters 0 to 6, the year and month part that setMonthDate reads, so every day of one
        // month shares a single cache entry; a date shorter than seven characters throws here.
        String format = monthData.substring(0, 7);
        Logger.e("format:", format);
        // Cache key is user code + year-month + "month_daily"; the empty default means nothing is
        // cached yet.
        String month_daily = UtilSharedPreference.getStringValue(getActivity(), careUserCode + format + "month_daily", "");
        // The cached copy is drawn before the network call, so the last known report shows while
        // the request runs.
        if (!TextUtils.isEmpty(month_daily)) {
            //本地解析
            praseMonth(month_daily);
        }
        //刷新
        if (showRefresh) {
            // Avoids restarting the indicator when the pull gesture itself has already started the
            // refresh.
            if (!mPullToRefreshScrollView.isRefreshing()) {
                mPullToRefreshScrollView.setRefreshing();
            }
        }

        JSONObject accumulate = new JSONObject();
        try {
            accumulate.accumulate("careUserCode", careUserCode);
            // The full date is sent, not just the year-month used for the cache key.
            accumulate.accumulate("day", monthData);
            Log.e(TAG, "JSON:" + accumulate);
            OkHttpClientManager.postJsonAndHeader(
                    HttpBaseUrl.BASE_URL + UserMethod.MONTH_REPORT.getValue(),
                    new OkHttpClientManager.StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Logger.e(TAG, "request:" + request);
                            // The callback can arrive after the fragment is detached; getString
                            // and getActivity need it attached, so the reply is dropped then.
                            if (!isAdded()) return;
                            ToastUtils.showMessage(getActivity(), getString(R.string.net_bad));
                            mPullToRefreshScrollView.onRefreshComplete();
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.e(TAG, "response:month:" + response);
                            if (!isAdded()) return;
                            // The indicator stops on every reply, whatever its return code.
                            mPullToRefreshScrollView.onRefreshComplete();
                            String returnCode = ToolsUtils.getReturnCode(response);
                            // Only return code "0" is cached, and drawn while its date is still the
                            // chosen one. Any other code leaves the last drawn data on screen.
                            if ("0".equals(returnCode)) {
                                // Saved under the requested date's month, not monthDate's, so a
                                // late reply still lands in its own month's entry.
                                UtilSharedPreference.saveString(getActivity(),
                                        careUserCode + monthData.substring(0, 7) + "month_daily",
                                        response);
                                //本地解析
                                if (monthData.equals(monthDate)) praseMonth(response);
                            }
                        }
                    }, accumulate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shared by the cached path and the network path, so both draw the same way.
     */
    private void praseMonth(String result) {
        Gson gson = new Gson();
        WeekportBean weekportBean = gson.fromJson(result, WeekportBean.class);
        WeekportBean.MesssageBodyBean messsageBody = weekportBean.getMesssageBody();
        setData(messsageBody);
    }

    /**
     * Maps the quality code to a string resource ("bad" shows chat_general). An unknown non-empty
     * code leaves the previous text in place, and an empty or null code shows "- -" and also
     * clears the suggestion set above.
     */
    private void setData(WeekportBean.MesssageBodyBean messsageBody) {
        //指导建议
        mSleepSuggest.setText(messsageBody.getSleepSuggest() + "");
        //睡眠健康情况
        if ("good".equals(messsageBody.getSleepQuality())) {
            tvSleepRegular.setText(getString(R.string.chat_good));
        } else if ("normal".equals(messsageBody.getSleepQuality())) {
            tvSleepRegular.setText(getString(R.string.zhengchang));
        } else if ("bad".equals(messsageBody.getSleepQuality())) {
            tvSleepRegular.setText(getString(R.string.chat_general));
        } else if (TextUtils.isEmpty(messsageBody.getSleepQuality())) {
            tvSleepRegular.setText("- -");
            mSleepSuggest.setText("");
        }

        //平均分
        if (TextUtils.isEmpty("" + messsageBody.getAvgScore())) {
            tvSleepScore.setText("- -");
        } else {
            tvSleepScore.setText(messsageBody.getAvgScore() + "");
        }


        if (TextUtils.isEmpty("" + messsageBody.getAvgSleep()) | TextUtils.isEmpty("" + messsageBody.getShortSleep())) {
            tvAvgSleeptime.setText("- -");
            tvShortSleeptime.setText("- -");
        } else {
            int avg_sleep = messsageBody.getAvgSleep();
            int short_sleep = messsageBody.getShortSleep();

            // Minutes are split into hours and remainder, e.g. 450 gives 450 / 60 = 7 and 450 % 60
            // = 30, shown as 7h30min with the units in doubly reduced text.
            tvAvgSleeptime.setText(Html.fromHtml(avg_sleep / 60 + "<small><small>h</small></small>" + avg_sleep % 60 +
                    "<small><small>min</small></small>"));
            tvShortSleeptime.setText(Html.fromHtml(short_sleep / 60 + "<small><small>h</small></small>" + short_sleep % 60 +
                    "<small><small>min</small></small>"));
        }

        // Scores are keyed by report date, and a repeated date keeps the last score. An empty list
        // leaves the calendar's previous scores untouched.
        List<WeekportBean.MesssageBodyBean.DayScoresBean> dayScores = messsageBody.getDayScores();
        if (dayScores.size() > 0) {
            HashMap<String, Integer> scores = new HashMap<>();
            for (int i = 0; i < dayScores.size(); i++) {
                scores.put(dayScores.get(i).getReportDate(), dayScores.get(i).getScore());
            }
            mCalendarCard.setScores(scores);
        }

    }

    /**
     * 日历
     */
    private void initCalendarView() {
        mCalendarCard.setCellClickListener(new CalendarCard.OnCellClickListener() {
            @Override
            public void clickDate(String date, Integer score) {     //回调日期
                Logger.e(TAG, "date:" + date + ";score:" + score);
                // Only a null score counts as no data; any other score, zero included, opens
                // DailyActivity with the user code and that date, and fromHome set to false.
                if (score == null) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.no_data));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("careCode", careUserCode);
                    bundle.putBoolean("fromHome", false);
                    bundle.putString("selectDate", date);
                    IntentUtils.startActivity(getActivity(), DailyActivity.class, bundle);
                }
            }

            @Override
            public void changeDate(CustomDate date) {   //回调切换后的 年份 、月份

            }
        });

    }

    /**
     * 设置日历日期
     */
    public void setMonthDate(String date, boolean showRefresh) {
        // date must be non-null and at least seven characters long for this log line.
        Logger.e(TAG, "月报告选择日期：" + date + "-mon:" + date.substring(5, 7) + ";this.monthDate:" + monthDate);
        // The first date loads; after it, reloads only when the year-month changes. Choosing
        // another day in the same month does nothing.
        if (!dateSet || this.monthDate != null && date != null &&
                !this.monthDate.substring(0, 7).equals(date.substring(0, 7))) {
            dateSet = true;
            monthDate = date;
            // Year from characters 0 to 3 and month from characters 5 and 6, with day fixed at 1;
            // non-digits there throw NumberFormatException.
            mCalendarCard.setDate(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)), 1);

            // Any cached copy for the new month is drawn before the request starts.
            loadMonthWeek(monthDate, careUserCode, showRefresh);
        }

    }
}
