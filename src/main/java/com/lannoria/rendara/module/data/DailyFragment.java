/*
 * Shows one day's sleep report and, above it, a rotating banner of articles. newInstance stores
 * the report in the fragment arguments, onCreate reads it back, and onCreateView inflates the
 * layout once; initWidget then binds the views and calls setData, which builds the banner and
 * fills the report fields and charts. The banner moves on through a self-rescheduling Handler
 * message every 5000 ms. The chain runs while isStoped is false: onPause and onDestroy set the
 * flag, onResume starts the chain again, and onDestroy also drops pending messages. onPageSelected
 * keeps the title and indicator dots in step with the page shown.
 */
package com.lannoria.rendara.module.data;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseFragment;
import com.lannoria.rendara.base.MyApplication;
import com.lannoria.rendara.bean.BannerBean;
import com.lannoria.rendara.bean.DailyWeekBean;
import com.lannoria.rendara.utils.DpToPxUtils;
import com.lannoria.rendara.utils.Logger;
import com.lannoria.rendara.utils.TimeUtils;
import com.lannoria.rendara.utils.ToolsUtils;
import com.lannoria.rendara.view.MyTextView;
import com.lannoria.rendara.view.adapter.BannerPagerAdapter;
import com.lannoria.rendara.view.ui.BreathLineChart;
import com.lannoria.rendara.view.ui.HeartLineChart;
import com.lannoria.rendara.view.ui.LineChart;
import com.lannoria.rendara.view.ui.LineHisCell;

import java.util.ArrayList;
import java.util.List;

/**
 * 日数据界面
 */
public class DailyFragment extends BaseFragment implements ViewPager.OnPageChangeListener{
    /**
     * Tag passed to Logger when the sleep chart data is built.
     */
    private final String TAG = DailyFragment.class.getSimpleName();
    /**
     * Bundle key shared by newInstance, which writes the report, and onCreate, which reads it;
     * both must use the same key.
     */
    private static final String EXTRAS_DATA_DAY_DTO = "com.lannoria.rendara.fragment.EXTRAS_DATA_DAY_DTO";

    /**
     * The only message code the handler acts on; messages with any other what value are ignored.
     */
    private final int BANNER_RUN = 1;
    /**
     * Cached root view, so the widgets are bound and the data is filled only on the first
     * onCreateView.
     */
    View rootView = null;

    private MyTextView tvSleepScore;//评分
    private TextView tvDeepSleepTime;//深度睡眠时间
    private TextView tvSleepTime;//总睡眠时间
    private TextView tvSleepTrunCount;//体动
    private TextView tvSleepSuggest;//睡眠建议
    private TextView tvSleepLate;//入睡较晚
    private TextView tvHeartNotok;//心率不正常
    private TextView tvSleeptimeShort;//睡眠时间较短

    private TextView tvBreathNotok;//呼吸不正常
    private TextView tvSleepDeeptimeShort;//深睡时间较短

    private TextView tvSleepDeepPercent;
    private TextView tvSleepLightPercent;
    private TextView tvSleepBeginPercent;
    private TextView tvSleepWakePercent;

    private TextView tvSleepDeepTime;
    private TextView tvSleepLightTime;
    private TextView tvSleepBeginTime;
    private TextView tvSleepWakeTime;

    /**
     * 睡眠折线图
     */
    private LineChart sleepLineChart;


    /**
     * 心率曲线图
     */
    private TextView tvAverageHeartRate;
    private HeartLineChart sleepHeartFillLineChart;
    /**
     * 呼吸曲线图
     */
    private TextView tvAverageBreathRate;
    private BreathLineChart sleepBreathFillLineChart;


    private List<BannerBean.DataBean.ListBean> bannerList;
    private ArrayList<ImageView> imageViews;
    private ViewPager viewPager;
    private LinearLayout point_group;
    private TextView tvTitleText;
    /**
     * Each BANNER_RUN tick moves the pager one position forward, then posts the next tick 5000 ms
     * later unless isStoped is set. Only one message is queued at a time. A tick that arrives
     * after a stop still turns the page once, but it ends the chain.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case BANNER_RUN:
                    // The pager position only grows here; onPageSelected maps it back to a banner
                    // index with a modulo.
                    int currentItem = viewPager.getCurrentItem();
                    currentItem++;
                    viewPager.setCurrentItem(currentItem);
                    if (!isStoped){
                        mHandler.sendEmptyMessageDelayed(BANNER_RUN,5000);
                    }
                    break;
            }
        }
    };
    /**
     * Report for the day shown, read from the arguments; when it is null, setData leaves every
     * report field and chart untouched.
     */
    private DailyWeekBean.MesssageBodyBean.ReportListBean mDataDayDto = null;

    /**
     * Index of the indicator dot that is enabled now, so the next page change can disable it. It
     * starts at 0 to match the dot that setData enables first.
     */
    private int lastPosition = 0;
    /**
     * Read by the banner handler. onResume clears it and restarts the chain.
     */
    private boolean isStoped = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Later calls reuse the cached view. A View can have only one parent, so it is first
        // detached from its old container; otherwise, returning it to be attached again would
        // throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_daily, container, false);

            initWidget(rootView);
        }else{
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent != null){
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Use this factory to create the fragment: the report goes into the arguments, which the
     * system keeps when it recreates the fragment, and onCreate expects them there.
     */
    public static DailyFragment newInstance(DailyWeekBean.MesssageBodyBean.ReportListBean data){
        DailyFragment item = new DailyFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRAS_DATA_DAY_DTO,data);
        item.setArguments(args);
        return item;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced directly, so the fragment must be created with newInstance.
        mDataDayDto = (DailyWeekBean.MesssageBodyBean.ReportListBean) getArguments().getSerializable(EXTRAS_DATA_DAY_DTO);
    }

    @Override
    public void onDestroy() {
        // Setting the flag keeps a tick that is still running from posting another, the null token
        // removes every pending message from this handler, and the image loader's memory cache is
        // cleared.
        super.onDestroy();
        isStoped = true;
        ImageLoader.getInstance().clearMemoryCache();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the flag is set here: a message already queued still fires once and then does not
        // reschedule itself.
        isStoped = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A chain that ended while paused is started again.
        if (isStoped && viewPager != null && viewPager.getAdapter() != null) {
            mHandler.removeMessages(BANNER_RUN);
            mHandler.sendEmptyMessageDelayed(BANNER_RUN, 5000);
        }
        // The flag is cleared after the check, so the check above sees whether a stop happened.
        isStoped = false;
    }

    /**
     * Binds every view field; it runs before setData, which writes to all of them.
     */
    private void initWidget(View rootView) {
        tvSleepScore = (MyTextView)rootView.findViewById(R.id.tv_sleep_score);
        tvDeepSleepTime = (TextView)rootView.findViewById(R.id.tv_deep_sleep_time);
        tvSleepTime = (TextView)rootView.findViewById(R.id.tv_sleep_time);
        tvSleepTrunCount = (TextView)rootView.findViewById(R.id.tv_sleep_trun_count);
        tvSleepLate = (TextView)rootView.findViewById(R.id.tv_sleep_late);
        tvHeartNotok = (TextView)rootView.findViewById(R.id.tv_heart_notok);
        tvSleeptimeShort = (TextView)rootView.findViewById(R.id.tv_sleeptime_short);
        tvBreathNotok = (TextView)rootView.findViewById(R.id.tv_breath_notok);
        tvSleepDeeptimeShort = (TextView)rootView.findViewById(R.id.tv_sleep_deeptime_short);
        sleepLineChart = (LineChart)rootView.findViewById(R.id.sleep_lineChart);

        tvSleepDeepPercent = (TextView)rootView.findViewById(R.id.tv_sleep_deep_percent);
        tvSleepDeepTime = (TextView)rootView.findViewById(R.id.tv_sleep_deep_time);
        tvSleepLightPercent = (TextView)rootView.findViewById(R.id.tv_sleep_light_percent);
        tvSleepLightTime = (TextView)rootView.findViewById(R.id.tv_sleep_light_time);
        tvSleepBeginPercent = (TextView)rootView.findViewById(R.id.tv_sleep_begin_percent);
        tvSleepBeginTime = (TextView)rootView.findViewById(R.id.tv_sleep_begin_time);
        tvSleepWakePercent = (TextView)rootView.findViewById(R.id.tv_sleep_wake_percent);
        tvSleepWakeTime = (TextView)rootView.findViewById(R.id.tv_sleep_wake_time);

        tvAverageHeartRate = (TextView)rootView.findViewById(R.id.tv_average_heartRate);
        sleepHeartFillLineChart = (HeartLineChart)rootView.findViewById(R.id.sleep_heart_fillLineChart);
        tvAverageBreathRate = (TextView)rootView.findViewById(R.id.tv_average_breathRate);
        sleepBreathFillLineChart = (BreathLineChart)rootView.findViewById(R.id.sleep_breath_fillLineChart);
        tvSleepSuggest = (TextView)rootView.findViewById(R.id.sleep_suggest);

        // The banner area is visible only when the application's isHome flag is set, but setData
        // builds the banner and starts its timer either way.
        View viewPager_layout = rootView.findViewById(R.id.view_pager_layout);
        if (MyApplication.getInstance().isHome){
            viewPager_layout.setVisibility(View.VISIBLE);
        }else{
            viewPager_layout.setVisibility(View.GONE);
        }

        viewPager = (ViewPager)rootView.findViewById(R.id.view_pager);
        point_group = (LinearLayout)rootView.findViewById(R.id.ll_guide_point_group);
        tvTitleText = (TextView)rootView.findViewById(R.id.tv_title);
        setData();
    }


    /**
     * Has two independent parts: the banner, built from the application's banner data, and the
     * report fields, filled from mDataDayDto.
     */
    private void setData() {
        BannerBean.DataBean dataBean = ((MyApplication) getActivity().getApplicationContext()).getBanner();
        // With no banner data, the pager gets no adapter and no page listener, so onResume never
        // starts the timer and onPageSelected is never called with imageViews still null.
        if (dataBean != null && dataBean.getList().size()!= 0){
            bannerList = dataBean.getList();
            imageViews = new ArrayList<>();
            // With a single banner, the dots are hidden but still take up their space (INVISIBLE,
            // not GONE).
            if (bannerList.size() <= 1){
                point_group.setVisibility(View.INVISIBLE);
            }else{
                point_group.setVisibility(View.VISIBLE);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            for (int i = 0; i < bannerList.size(); i++) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(params);
                // Final local copy, so each click listener opens the article of its own banner.
                final BannerBean.DataBean.ListBean listBean = bannerList.get(i);
                ImageLoader.getInstance().displayImage(listBean.getArticle().getAppath(), imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(),ArticleActivtiy.class);
                        intent.putExtra("aid",listBean.getArticle().getAid());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    }
                });
                imageViews.add(imageView);

                View point = new View(getActivity());
                // Each dot is a 6 dp square. Every dot after the first gets a left margin of 18,
                // set in raw pixels, not dp.
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(DpToPxUtils.dip2px(getActivity(),6),DpToPxUtils.dip2px(getActivity(),6));
                if (i!=0){
                    params1.leftMargin  = 18;
                }
                point.setLayoutParams(params1);
                point.setBackgroundResource(R.drawable.point_bg);
                // The enabled state marks the current banner, so at first only dot 0 is enabled.
                if (i == 0){
                    point.setEnabled(true);
                }else{
                    point.setEnabled(false);
                }

                point_group.addView(point);
            }
            Gson gson = new Gson();
            BannerPagerAdapter adapter = new BannerPagerAdapter(getActivity(), imageViews);

            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(this);
            // Starts far from position zero, at a multiple of the banner count, so the start maps
            // to banner 0. Example with 3 banners: Integer.MAX_VALUE / 2 = 1073741823, and
            // 1073741823 % 3 = 0, so the start is 1073741823. With 4 banners the remainder is 3,
            // so the start is 1073741820, and 1073741820 % 4 = 0.
            int currentItem = Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % imageViews.size();
            viewPager.setCurrentItem(currentItem);
            // The page listener is already registered at this point, but the title and dot for the
            // first page are also set here directly.
            String title = bannerList.get(currentItem % imageViews.size()).getArticle().getAtitle();
            tvTitleText.setText(title);
            point_group.getChildAt(currentItem % imageViews.size()).setEnabled(true);
            // The first automatic page turn comes 5000 ms after the banner is built.
            mHandler.sendEmptyMessageDelayed(BANNER_RUN, 5000);
        }

        if (mDataDayDto != null) {
            tvSleepScore.setText(mDataDayDto.getCareDayReport().getSleepScore() + "");
            if (!TextUtils.isEmpty(mDataDayDto.getCareDayReport().getcSleepSuggest())) {
                String country = ToolsUtils.getCountry(getActivity());
                // Picks the suggestion text by country. CN uses the c field. TW and HK use the tc
                // field, or the c field when tc is empty. JP and every other country use the e
                // field. None of this runs when the c field is empty, so the view then keeps its
                // layout text.
                if (country.equals("CN")) {
                    tvSleepSuggest.setText(mDataDayDto.getCareDayReport().getcSleepSuggest());

                } else if (country.equals("TW") || country.equals("HK")) {
                    if (TextUtils.isEmpty(mDataDayDto.getCareDayReport().gettcSleepSuggest())) {
                        tvSleepSuggest.setText(mDataDayDto.getCareDayReport().getcSleepSuggest());
                    } else {
                        tvSleepSuggest.setText(mDataDayDto.getCareDayReport().gettcSleepSuggest());
                    }
                } else if (country.equals("JP")) {
                    tvSleepSuggest.setText(mDataDayDto.getCareDayReport().geteSleepSuggest());
                } else {
                    tvSleepSuggest.setText(mDataDayDto.getCareDayReport().geteSleepSuggest());
                }

            }

            int deepSleep = mDataDayDto.getCareDayReport().getDeepSleep();
            // Minutes are split into hours and minutes, e.g. 135 gives 2 and 15, shown as
            // "2h15min", with the units shrunk by the nested small tags.
            int deepSleepHour = deepSleep / 60;
            int deepSleepMin = deepSleep % 60;
            tvDeepSleepTime.setText(Html.fromHtml(deepSleepHour + "<small><small>h</small></small>" + deepSleepMin + "<small><small>min</small></small>"));

            int totalSleep = mDataDayDto.getCareDayReport().getTotalSleep();
            int totalSleepHour = totalSleep / 60;
            int totalSleepMin = totalSleep % 60;
            tvSleepTime.setText(Html.fromHtml(totalSleepHour + "<small><small>h</small></small>" + totalSleepMin + "<small><small>min</small></small>"));

            int bodyMove = mDataDayDto.getCareDayReport().getBodyMoveTime();
            // Body movement count, followed by the localized unit string in small text.
            tvSleepTrunCount.setText(Html.fromHtml(bodyMove + "<small><small>" + getString(R.string.ci) + "</small></small>"));



            // Every helper below reads the same report passed in here; none of them depends on
            // what another one does.
            initSleepLabels(mDataDayDto);
            // 初始化心率List
            initHeartRateList(mDataDayDto);
            // 初始化呼吸List
            initBreathRateList(mDataDayDto);
            // 初始化睡眠折线图数据
            initLineChartData(mDataDayDto);
        }
    }

    /**
     * Each tag code matched here sets the text color of one of five labels: 0xffb1b7fe when
     * isDisplay is true, 0xffe0f4ff when it is false. Tags with other codes are ignored, and a
     * label with no matching tag keeps its layout color. If a code appears twice, the later tag
     * decides.
     */
    private void initSleepLabels(DailyWeekBean.MesssageBodyBean.ReportListBean mDataDayDto) {
        List<DailyWeekBean.MesssageBodyBean.ReportListBean.TagListBean> labelList = mDataDayDto.getTagList();

        for (int i = 0; i < labelList.size(); i++) {
            if ("breatRateException".equals(labelList.get(i).getTagCode())) {
                // 呼吸异常
                if (labelList.get(i).isDisplay()) {
                    tvBreathNotok.setTextColor(0xffb1b7fe);
                } else {
                    tvBreathNotok.setTextColor(0xffe0f4ff);
                }
            } else if ("heartRateException".equals(labelList.get(i).getTagCode())) {
                // 心律异常
                if (labelList.get(i).isDisplay()) {
                    tvHeartNotok.setTextColor(0xffb1b7fe);
                } else {
                    tvHeartNotok.setTextColor(0xffe0f4ff);
                }
            } else if ("sleepLately".equals(labelList.get(i).getTagCode())) {
                // 入睡较晚
                if (labelList.get(i).isDisplay()) {
                    tvSleepLate.setTextColor(0xffb1b7fe);
                } else {
                    tvSleepLate.setTextColor(0xffe0f4ff);
                }
            } else if ("sleepShortly".equals(labelList.get(i).getTagCode())) {
                // 睡眠时间较短
                if (labelList.get(i).isDisplay()) {
                    tvSleeptimeShort.setTextColor(0xffb1b7fe);
                } else {
                    tvSleeptimeShort.setTextColor(0xffe0f4ff);
                }
            } else if ("deepSleepShortly".equals(labelList.get(i).getTagCode())) {
                // 深睡较少
                if (labelList.get(i).isDisplay()) {
                    tvSleepDeeptimeShort.setTextColor(0xffb1b7fe);
                } else {
                    tvSleepDeeptimeShort.setTextColor(0xffe0f4ff);
                }
            }
        }
    }

    /**
     * 初始化心率曲线
     */
    private void initHeartRateList(DailyWeekBean.MesssageBodyBean.ReportListBean DayDto) {
        // The chart gets one heart value per report data entry, in list order. The average shown
        // comes straight from the day report and is not computed from these values.
        List<DailyWeekBean.MesssageBodyBean.ReportListBean.CareDayReportDataBean> heartDatas = DayDto.getCareDayReportData();
        List<Integer> mHeartRateList = new ArrayList<>();
        tvAverageHeartRate.setText(String.valueOf(DayDto.getCareDayReport().getAvgHeart()));
        for (int i = 0; i < heartDatas.size(); i++) {
            mHeartRateList.add(Integer.valueOf(heartDatas.get(i).getHeartVal()));
        }
        sleepHeartFillLineChart.setList(mHeartRateList);
    }

    /**
     * 初始化呼吸曲线
     */
    private void initBreathRateList(DailyWeekBean.MesssageBodyBean.ReportListBean DayDto) {
        // Reads the same entry list as the heart chart, so the breath points line up with the
        // heart points by index.
        List<DailyWeekBean.MesssageBodyBean.ReportListBean.CareDayReportDataBean> breathDatas = DayDto.getCareDayReportData();
        List<Integer> mBreathRateList = new ArrayList<>();
        tvAverageBreathRate.setText(String.valueOf(DayDto.getCareDayReport().getAvgBreath()));
        for (int i = 0; i < breathDatas.size(); i++) {
            mBreathRateList.add(Integer.valueOf(breathDatas.get(i).getBreathVal()));
        }
        sleepBreathFillLineChart.setList(mBreathRateList);
    }

    /**
     * 初始化睡眠折线图数据
     */
    private void initLineChartData(DailyWeekBean.MesssageBodyBean.ReportListBean DayDto) {
        List<DailyWeekBean.MesssageBodyBean.ReportListBean.CareDayReportDataBean> sleepData = DayDto.getCareDayReportData();
        DailyWeekBean.MesssageBodyBean.ReportListBean.CareDayReportBean dayReport = DayDto.getCareDayReport();
        int deep = DayDto.getCareDayReport().getDeepSleep();
        int light = DayDto.getCareDayReport().getLighitSleep();
        int before = DayDto.getCareDayReport().getBeginSleep();
        // The awake figure adds the wake-up and leave-bed minutes, e.g. 20 + 10 = 30, shown as
        // "0h30min".
        int awake = DayDto.getCareDayReport().getWakeUpSleep() + DayDto.getCareDayReport().getLeaveBed();

        // 各睡眠阶段时长
        tvSleepDeepTime.setText(Html.fromHtml((deep / 60) + "<small><small>h</small></small>" + deep % 60 + "<small><small>min</small></small>"));
        tvSleepLightTime.setText(Html.fromHtml((light / 60) + "<small><small>h</small></small>" + light % 60 + "<small><small>min</small></small>"));
        tvSleepBeginTime.setText(Html.fromHtml((before / 60) + "<small><small>h</small></small>" + before % 60 + "<small><small>min</small></small>"));
        tvSleepWakeTime.setText(Html.fromHtml((awake / 60) + "<small><small>h</small></small>" + awake % 60 + "<small><small>min</small></small>"));

        tvSleepDeepPercent.setText(DayDto.getCareDayReport().getDeepSleepRate() + "%");
        tvSleepLightPercent.setText(DayDto.getCareDayReport().getLighitSleepRate() + "%");
        tvSleepBeginPercent.setText(DayDto.getCareDayReport().getBeginSleepRate() + "%");
        tvSleepWakePercent.setText(DayDto.getCareDayReport().getWakeUpSleepRate() + DayDto.getCareDayReport().getLeaveBedRate() + "%");

        // These two times are passed through TimeUtils.gettimes and handed to the sleep chart
        // together with the cells.
        String sleepTime = dayReport.getSleepTime();
        String wakeTime = dayReport.getWakeUpTime();

        // Maps each entry's sleep type to a chart level: begin 0, lighit 1, medium 2, deep 3,
        // leave 4. An entry of any other type gets no setValue call, but its time is still set and
        // it is still added to the chart.
        List<LineHisCell> datas = new ArrayList<>();
        for (int i = 0; i < sleepData.size(); i++) {
            LineHisCell cell = new LineHisCell();
            if ("deep".equals(sleepData.get(i).getSleepType())) {
                cell.setValue(3);
            } else if ("lighit".equals(sleepData.get(i).getSleepType())) {
                cell.setValue(1);
            } else if ("medium".equals(sleepData.get(i).getSleepType())) {
                cell.setValue(2);
            } else if ("begin".equals(sleepData.get(i).getSleepType())) {
                cell.setValue(0);
            } else if ("leave".equals(sleepData.get(i).getSleepType())) {
                cell.setValue(4);
            }
            cell.setTime(sleepData.get(i).getSleepDataTime());
            datas.add(cell);
        }
        Logger.e(TAG, "data:" + datas.size());

        sleepLineChart.setHisDatas(datas, TimeUtils.gettimes(sleepTime, wakeTime));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Reduces the large pager position to a banner index, e.g. position 1073741824 with 3
        // banners gives 1073741824 % 3 = 1, so banner 1's title is shown. The new dot is enabled
        // before the previous one, at lastPosition, is disabled.
        int index = position % imageViews.size();
        String title = bannerList.get(index).getArticle().getAtitle();
        tvTitleText.setText(title);
        point_group.getChildAt(index).setEnabled(true);
        point_group.getChildAt(lastPosition).setEnabled(false);
        lastPosition = index;
    }

    @Override
    public void onPageScrollStateChanged(int state) {}
}
