/*
 * Wires three WheelViews into a date picker. initDateTimePicker fills the year, month and day
 * wheels, and one shared listener on year and month rebuilds the day wheel's range whenever either
 * turns. Wheel indexes map to dates by offset: the year index plus 1900, the month index as
 * Calendar's zero-based month, and the day index plus one. getTime reads the three indexes back
 * into text.
 */
package com.lannoria.rendara.view.time;

import android.view.View;

import com.lannoria.rendara.R;

import java.util.Calendar;

/**
 * The date picker: year, month and day wheels; the day wheel follows the month's length.
 */
public class WheelMain {
    private static final int START_YEAR = 1900;

    public int screenheight;
    private final WheelView wvYear;
    private final WheelView wvMonth;
    private final WheelView wvDay;

    public WheelMain(View timepicker) {
        wvYear = (WheelView) timepicker.findViewById(R.id.year);
        wvMonth = (WheelView) timepicker.findViewById(R.id.month);
        wvDay = (WheelView) timepicker.findViewById(R.id.day);
    }

    /**
     * Shows the date; month counts from 0.
     */
    public void initDateTimePicker(int year, int month, int day) {
        // Extending the range to the given year keeps that year selectable even when it lies in
        // the future.
        int endYear = Math.max(Calendar.getInstance().get(Calendar.YEAR), year);
        wvYear.setAdapter(new NumericWheelAdapter(START_YEAR, endYear));
        wvYear.setCurrentItem(year - START_YEAR);
        wvMonth.setAdapter(new NumericWheelAdapter(1, 12));
        wvMonth.setCyclic(true);
        wvMonth.setCurrentItem(month);
        wvDay.setCyclic(true);
        // The month must already be set here because updateDays reads it, and the listener is
        // added only afterwards, so these setup calls never trigger it.
        updateDays();
        wvDay.setCurrentItem(day - 1);
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        wvYear.addChangingListener(listener);
        wvMonth.addChangingListener(listener);
    }

    /**
     * setAdapter on the day wheel pulls the chosen day back when it is past the new month's end,
     * for example from 31 to 29 for February 2016.
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear() drops the current time of day so that only year, month and day 1 count; for
        // example, year index 116 with month index 1 gives February 2016, which has 29 days.
        calendar.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
        wvDay.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    /**
     * The chosen date as TimeUtils.formatTime reads it, e.g. "2016年3月5日".
     */
    public String getTime() {
        return (START_YEAR + wvYear.getCurrentItem()) + "年" + (wvMonth.getCurrentItem() + 1) + "月"
                + (wvDay.getCurrentItem() + 1) + "日";
    }
}
