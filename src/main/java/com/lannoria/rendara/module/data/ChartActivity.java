/*
 * Hosts a two-page pager with a week chart fragment and a month chart fragment, kept in step with
 * a two-button radio group, plus a title that shows the selected year and month. On create it
 * reads the care user code from the intent and posts it to the report-date endpoint. It hands the
 * returned date to both fragments, or today's date when the request fails, the return code is not
 * "0", the body is empty or parsing fails. Confirming the date picker dialog replaces that date
 * and pushes it to both fragments again. The page listener and the radio listener each set the
 * other, so the checked tab always matches the visible page.
 */
package com.lannoria.rendara.module.data;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseFragmentActivity;
import com.lannoria.rendara.http.OkHttpClientManager;
import com.lannoria.rendara.http.url.UserMethod;
import com.lannoria.rendara.http.url.HttpBaseUrl;
import com.lannoria.rendara.utils.IntentUtils;
import com.lannoria.rendara.utils.Logger;
import com.lannoria.rendara.utils.ToastUtils;
import com.lannoria.rendara.utils.ToolsUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名 ChartActivity
 * 功能描述 周报&月报切换页面
 */

public class ChartActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "ChartActivity.java";
    private ImageButton backButton;
    private TextView tv_data;
    private ArrayList<Fragment> fragmentList;
    private ViewPager mPager;
    private RadioGroup mGroup;
    private RadioButton rbWeek, rbMonth;
    private WeekFragment mWeekFragment;
    private MonthFragment mMonthFragment;
    /**
     * Static, so every instance and any other reader sees the code from the most recently created
     * ChartActivity; each onCreate overwrites it from the "careCode" extra.
     */
    public static String careUserCode;
    /**
     * mMonth is zero-based, as Calendar and DatePicker use it; setTitle adds one for display.
     */
    private int mYear, mMonth, mDay;
    private String mDate;//选中日期
    /**
     * Produces the same "yyyy-MM-dd" shape that initSelectDate splits on "-" when a date comes
     * from the server.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);
        careUserCode = getIntent().getStringExtra("careCode");
        // The response handler touches tv_data and both fragments, which are created by the two
        // calls below, so the callback must arrive only after they have run.
        getDataDate();
        assignViews();
        initViewPager();
    }

    private void getDataDate() {
        JSONObject json = new JSONObject();
        try {
            Log.e(TAG, "    " + careUserCode);
            // The request body holds only the care user code; the server replies with the date to
            // open the charts on.
            json.accumulate("careUserCode", careUserCode);
            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL
                    + UserMethod.GETDATA_REPORT.getValue(), new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.e(TAG, "request:" + request);
                    ToastUtils.showMessage(getApplicationContext(), getString(R.string.net_bad));
                    // A network failure falls back to today, the same as a non-"0" code or an
                    // empty body.
                    initSelectDate(true,"");
                }

                @Override
                public void onResponse(String response) {
                    Log.e(TAG, "response:getDataDate:" + response);
                    String returnCode = ToolsUtils.getReturnCode(response);
                    // With any other return code, or a JSONException below, today is used as on a
                    // failure.
                    if (!"0".equals(returnCode)) {
                        initSelectDate(true, "");
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The key is spelled "messsageBody" as in the response; a missing key
                            // throws JSONException and lands in the catch below, which also falls
                            // back to today.
                            String date = jsonObject.getString("messsageBody");
                            if (date == null || "".equals(date)){
                                initSelectDate(true, "");
                            }else {
                                initSelectDate(false,date);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            initSelectDate(true, "");
                        }

                    }
                }
            }, json);
        } catch (JSONException e) {
            // If building the body fails, no request is sent, so initSelectDate never runs and
            // mYear, mMonth and mDay stay 0.
            e.printStackTrace();
        }
    }


    private void assignViews() {
        backButton = findViewById(R.id.backButton);
        tv_data = findViewById(R.id.tv_data);
        mPager = findViewById(R.id.viewPager);
        mGroup = findViewById(R.id.radiogroup);
        rbWeek = findViewById(R.id.rb_week);
        rbMonth = findViewById(R.id.rb_month);
        backButton.setOnClickListener(this);
        tv_data.setOnClickListener(this);
        mGroup.setOnCheckedChangeListener(new myCheckChangeListener());
    }

    private void initViewPager() {
        mWeekFragment = new WeekFragment();
        mMonthFragment = new MonthFragment();

        fragmentList = new ArrayList<>();
        fragmentList.add(mWeekFragment);
        fragmentList.add(mMonthFragment);

        mPager.setAdapter(new myFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        mPager.setCurrentItem(0);
        // Checking the button fires the listener set in assignViews, which moves the pager to page
        // 0 again without animation.
        mGroup.check(R.id.rb_week);
        mPager.setOnPageChangeListener(new myOnPageChangeListener());
    }

    public String getCareUserCode() {
        return careUserCode;
    }

    /**
     * With enble true it takes today's date; with enble false it parses date as "yyyy-MM-dd". In
     * both cases it sets the picker fields and the title, then passes the date to both fragments.
     */
    private void initSelectDate(boolean enble, String date) {
        if (enble) {
            //当前日期
            Calendar calendar = Calendar.getInstance();
            mYear = calendar.get(Calendar.YEAR);
            mMonth = calendar.get(Calendar.MONTH);
            mDay = calendar.get(Calendar.DAY_OF_MONTH);
            setTitle(mYear, mMonth);
            mDate = dateFormat.format(calendar.getTime());
            mWeekFragment.setWeekDate(mDate, false);
            mMonthFragment.setMonthDate(mDate, false);
        } else {
            String[] dateArr = date.split("-");
            mYear = Integer.parseInt(dateArr[0]);
            // Converts to Calendar's zero-based month: a month part of "07" parses to 7 and is
            // stored as 6, and setTitle later shows 7 again.
            mMonth = Integer.parseInt(dateArr[1]) - 1;
            mDay = Integer.parseInt(dateArr[2]);
            setTitle(mYear, mMonth);
            mWeekFragment.setWeekDate(date, false);
            mMonthFragment.setMonthDate(date, true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backButton) {
            IntentUtils.finish(this);
        } else if (v.getId() == R.id.tv_data) {
            selectDate();
        }
    }

    public void selectDate() {
        // The dialog has no date-set listener; it opens on the current fields, and the OK button
        // below reads the picker directly.
        final DatePickerDialog mDialog = new DatePickerDialog(this, null, mYear, mMonth, mDay);
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = mDialog.getDatePicker();

                mYear = datePicker.getYear();
                mMonth = datePicker.getMonth();
                mDay = datePicker.getDayOfMonth();

                setTitle(mYear, mMonth);
                // Starts from the current time and overwrites year, month and day. The time of day
                // stays, but only the date part is formatted into mDate.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, mYear);
                calendar.set(Calendar.MONTH, mMonth);
                calendar.set(Calendar.DATE, mDay);
                mDate = dateFormat.format(calendar.getTime());
                Logger.e("", "date: " + mDate + " year=" + mYear + ",month=" + (mMonth + 1) + ", day=" + mDay);
                mWeekFragment.setWeekDate(mDate, false);
                mMonthFragment.setMonthDate(mDate, true);
            }
        });
        // Cancel does nothing, so the fields, title and fragments keep the last confirmed date.
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mDialog.show();
    }

    /**
     * Joins the year, a localized year label, the one-based month and a localized month label;
     * mMonth 0 shows as 1.
     */
    private void setTitle(int year, int month) {
        tv_data.setText(year + getResources().getString(R.string.chartact_year)
                + (month + 1) + getResources().getString(R.string.chartact_month));
    }

    private class myOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the radio group matched after a swipe. Checking the button fires
            // myCheckChangeListener, which asks for the page that is already current.
            switch (position) {
                case 0:
                    mGroup.check(R.id.rb_week);
                    break;
                case 1:
                    mGroup.check(R.id.rb_month);
                    break;
            }
        }
    }

    private class myCheckChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_week:
                    // false switches pages without the scroll animation, so a tab tap jumps
                    // straight to the page.
                    mPager.setCurrentItem(0, false);
                    break;
                case R.id.rb_month:
                    mPager.setCurrentItem(1, false);
                    break;
            }
        }
    }

    /**
     * Serves fragments by index from the given list and reports its size as the page count. Here
     * that is two pages: week at 0 and month at 1, the same indexes both listeners use.
     */
    public class myFragmentPagerAdapter extends FragmentPagerAdapter {

        ArrayList<Fragment> list;

        public myFragmentPagerAdapter(FragmentManager fm,
                                      ArrayList<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
}
