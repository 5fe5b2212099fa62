package com.lannoria.rendara.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeMethodUtils {

    /**
     * The Sunday that starts the week (Sunday to Saturday) of the date, both yyyy-MM-dd; an
     * unreadable date is returned as it is.
     */
    public static String StandardWeekDays(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(date));
        } catch (ParseException e) {
            return date;
        }
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        return format.format(calendar.getTime());
    }
}
