/*
 * Supplies one DailyFragment per report in the list. Fragments are built on demand, and the state
 * adapter drops pages that are far from the current one while keeping their saved state.
 */
package com.lannoria.rendara.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lannoria.rendara.bean.DailyWeekBean;
import com.lannoria.rendara.module.data.DailyFragment;

import java.util.List;

/**
 * One daily-report page per night; titled by the night's day of the month.
 */
public class MyViewPagerAdapter extends FragmentStatePagerAdapter {
    private final List<DailyWeekBean.MesssageBodyBean.ReportListBean> list;

    public MyViewPagerAdapter(FragmentManager fm, List<DailyWeekBean.MesssageBodyBean.ReportListBean> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return DailyFragment.newInstance(list.get(position));
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String date = getDate(position);
        // The title is the last two characters of the report date, so a date ending in "-07" gives
        // "07". Null dates and dates shorter than two characters give an empty title.
        return date == null || date.length() < 2 ? "" : date.substring(date.length() - 2);
    }

    public String getDate(int position) {
        // Positions past the end of the list give an empty string instead of failing.
        return position < list.size() ? list.get(position).getCareDayReport().getReportDate() : "";
    }
}
