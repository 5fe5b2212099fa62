/*
 * Exercises the trend screen, the daily report screen and the chart views that draw their data,
 * all under Robolectric. Each screen test logs in and asks the server for the expected values with
 * call. It then opens the screen and polls with waitFor until the views show those values. After
 * that it reads private view fields by reflection, or taps at computed points, and checks the
 * activity started next. Some tests use cut to hold back a report reply and release it later,
 * which tests the order of replies, a missing last day and a failure after the screen closed.
 */
package com.lannoria.rendara;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lannoria.rendara.base.MyApplication;
import com.lannoria.rendara.module.activity.HomeActivity;
import com.lannoria.rendara.module.data.ArticleActivtiy;
import com.lannoria.rendara.module.data.ChartActivity;
import com.lannoria.rendara.module.data.DailyActivity;
import com.lannoria.rendara.module.me.H5ShowActivity;
import com.lannoria.rendara.utils.TimeMethodUtils;
import com.lannoria.rendara.utils.UtilSharedPreference;
import com.lannoria.rendara.view.ui.BreathLineChart;
import com.lannoria.rendara.view.ui.CalendarCard;
import com.lannoria.rendara.view.ui.HeartLineChart;
import com.lannoria.rendara.view.ui.CustomDate;
import com.lannoria.rendara.view.ui.HisData;
import com.lannoria.rendara.view.ui.Histogram;
import com.lannoria.rendara.view.ui.LineHisCell;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15-16: the trend pages and the daily reports. */
public class ReportTest extends AppTest {
    /**
     * Passed to careCode in each test that opens a screen, to get the care user code that every
     * report request carries.
     */
    private static final String DAD = "a1b2c3d4e5f6";

    /**
     * Looks only at fields declared on the owner's runtime class, because getDeclaredField does
     * not search superclasses, so an inherited field throws NoSuchFieldException. The unchecked
     * cast means a wrong T fails with ClassCastException where the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /**
     * Sends ACTION_DOWN and then ACTION_UP at the same point, with the same down and event time,
     * so the view receives one complete press at that spot.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    /** Lays the screen out at once, as a device's first frame does before any reply comes. */
    private static void layOut(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The exact 720 by 1280 specs give each view a real size, which the histogram tap below
        // needs to compute its coordinates from getHeight and padding.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
     * missing under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void trendShowsTheWeekAndTheMonthAndOpensADaysReport() throws Exception {
        loggedIn();
        String careCode = careCode(DAD);
        // lastDay is a yyyy-MM-dd string. The substrings below take its year at 0..4, its month at
        // 5..7 and its day at 8..10.
        String lastDay = call("/report/checkLastDay", "{\"careUserCode\":\"" + careCode + "\"}").get("messsageBody").getAsString();
        ChartActivity chart;
        synchronized (api) {
            // the stand-in answers once the screen is laid out, as a device's first frame comes first
            chart = open(ChartActivity.class, new Intent().putExtra("careCode", careCode));
            layOut(chart);
        }
        // Polls only for the year prefix, and the next line then checks the whole label.
        waitFor(() -> text(chart.getWindow().getDecorView(), R.id.tv_data).startsWith(lastDay.substring(0, 4)));
        // The month goes through parseInt, so a month part of "03" shows as "3" and the label
        // reads year-3.
        assertEquals(lastDay.substring(0, 4) + "-" + Integer.parseInt(lastDay.substring(5, 7)), text(chart.getWindow().getDecorView(), R.id.tv_data));

        JsonObject week = call("/report/weekreport/week", "{\"careUserCode\":\"" + careCode + "\",\"day\":\"" + lastDay + "\"}")
                .getAsJsonObject("messsageBody");
        ViewPager pager = chart.findViewById(R.id.viewPager);
        View weekPage = pager.getChildAt(0);
        // The week page is child 0 of the pager, and the check waits until its score matches the
        // avgScore the server returned.
        waitFor(() -> week.get("avgScore").getAsString().equals(text(weekPage, R.id.tv_sleep_score)));
        Histogram histogram = weekPage.findViewById(R.id.mHistogram);
        List<HisData> bars = field(histogram, "hisDatas");
        assertEquals(7, bars.size());
        // Finds the bar whose date is lastDay. If none of the seven bars has that date, get throws
        // IndexOutOfBoundsException.
        int row = 0;
        while (!lastDay.equals(bars.get(row).getData())) row++;
        // The plot runs from paddingTop down to this bottom edge: the height minus paddingBottom
        // minus bottomLabelHeight.
        float bottom = histogram.getHeight() - histogram.getPaddingBottom() - (float) field(histogram, "bottomLabelHeight");
        // Taps the middle of band row out of seven equal bands. With paddingTop 0, a bottom of 700
        // and row 3, y is 3.5 × 100 = 350, and x sits a quarter of the way across.
        tap(histogram, histogram.getWidth() / 4f, histogram.getPaddingTop() + (row + 0.5f) * (bottom - histogram.getPaddingTop()) / 7);
        Intent daily = shadowOf(chart).getNextStartedActivity();
        assertEquals(DailyActivity.class.getName(), daily.getComponent().getClassName());
        assertEquals(lastDay, daily.getStringExtra("selectDate"));
        // The default passed here is true, so this check only holds if the extra was explicitly
        // set to false.
        assertFalse(daily.getBooleanExtra("fromHome", true));

        chart.findViewById(R.id.rb_month).performClick();
        // Clicking rb_month must move the pager to page 1, the month page.
        assertEquals(1, pager.getCurrentItem());
        View monthPage = pager.getChildAt(1);
        JsonObject month = call("/report/monthreport/month", "{\"careUserCode\":\"" + careCode + "\",\"day\":\"" + lastDay + "\"}")
                .getAsJsonObject("messsageBody");
        waitFor(() -> month.get("avgScore").getAsString().equals(text(monthPage, R.id.tv_sleep_score)));
        CalendarCard calendar = monthPage.findViewById(R.id.calendarCard);
        HashMap<String, Integer> scores = field(calendar, "scores");
        // The calendar must hold one score per element of dayScores, keyed by the same yyyy-MM-dd
        // form as lastDay.
        assertEquals(month.getAsJsonArray("dayScores").size(), scores.size());
        assertTrue(scores.containsKey(lastDay));
    }

    @Test
    public void aLateReplyForAnEarlierMonthDoesNotCoverTheChosenOne() throws Exception {
        loggedIn();
        String careCode = careCode(DAD);
        String lastDay = call("/report/checkLastDay", "{\"careUserCode\":\"" + careCode + "\"}").get("messsageBody").getAsString();
        // first catches the month report request that carries lastDay, and its reply waits until
        // release is counted down.
        Cut first = cut("/report/monthreport", lastDay, "", true);
        ChartActivity chart;
        synchronized (api) {
            chart = open(ChartActivity.class, new Intent().putExtra("careCode", careCode));
            layOut(chart);
        }
        waitFor(() -> first.seen.get() == 1);
        // Asks for the same month and day one year earlier. A year of 2021 becomes 2020, and
        // substring(4) keeps the "-MM-dd" part.
        int year = Integer.parseInt(lastDay.substring(0, 4)) - 1;
        JsonObject earlier = call("/report/monthreport/month", "{\"careUserCode\":\"" + careCode + "\",\"day\":\"" + year + lastDay.substring(4) + "\"}")
                .getAsJsonObject("messsageBody");
        chart.findViewById(R.id.tv_data).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so a month part of "03" is passed as 2.
        picker.updateDate(year, Integer.parseInt(lastDay.substring(5, 7)) - 1, Integer.parseInt(lastDay.substring(8, 10)));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View monthPage = ((ViewPager) chart.findViewById(R.id.viewPager)).getChildAt(1);
        waitFor(() -> earlier.get("avgScore").getAsString().equals(text(monthPage, R.id.tv_sleep_score)));
        // The held reply for lastDay is released only after the earlier month's score is showing,
        // so it arrives late.
        first.release.countDown();
        // The month_daily key is careCode followed by the yyyy-MM part and "month_daily". Once it
        // is non-empty, the late reply has been handled.
        waitFor(() -> !UtilSharedPreference.getStringValue(chart, careCode + lastDay.substring(0, 7) + "month_daily", "").isEmpty());
        // The late reply must not replace what is shown: the page keeps the score of the month the
        // user picked.
        assertEquals(earlier.get("avgScore").getAsString(), text(monthPage, R.id.tv_sleep_score));
    }

    @Test
    public void trendStartsOnTodayWhenTheServerGivesNoLastDay() throws Exception {
        loggedIn();
        // The last-day request gets returnCode "1" with a null messsageBody, so the screen has no
        // day to start from.
        Cut noDay = cut("/report/checkLastDay", "", "{\"returnCode\":\"1\",\"messsageBody\":null}", true);
        ChartActivity chart = open(ChartActivity.class, new Intent().putExtra("careCode", careCode(DAD)));
        layOut(chart);
        noDay.release.countDown();
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. The expected label is today's year and month
        // without a leading zero, such as year-3 for March.
        waitFor(() -> (today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1)).equals(text(chart.getWindow().getDecorView(), R.id.tv_data)));
    }

    @Test
    public void aReportFailingAfterTheTrendScreenClosedIsDropped() throws Exception {
        loggedIn();
        // Catches every report request whose body contains "day" and gives it a null reply.
        Cut reports = cut("/report/", "\"day\"", null, true);
        String careCode = careCode(DAD);
        ActivityController<ChartActivity> chart;
        synchronized (api) {
            chart = Robolectric.buildActivity(ChartActivity.class, new Intent().putExtra("careCode", careCode)).setup();
            layOut(chart.get());
        }
        // Two such requests, the week and the month report, must be caught before the screen is
        // torn down.
        waitFor(() -> reports.seen.get() == 2);
        // The screen is destroyed before release, so the failing replies come back after it
        // closed.
        chart.pause().stop().destroy();
        reports.release.countDown();
        // There is no assertion: the test passes if handling the late failures after settle throws
        // nothing.
        settle();
    }

    private static void draw(View chart) {
        // Measures, lays out and draws at 600 by 400 into a real bitmap, so onDraw runs and builds
        // the path fields that bounds reads.
        chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 600, 400);
        chart.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(600, 400, android.graphics.Bitmap.Config.ARGB_8888)));
    }

    private static android.graphics.RectF bounds(View chart, String path) throws Exception {
        android.graphics.RectF bounds = new android.graphics.RectF();
        ((android.graphics.Path) field(chart, path)).computeBounds(bounds, true);
        return bounds;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void rateChartsDrawOnlyTheReadingsTheyAreGivenWithinTheirLines() throws Exception {
        BreathLineChart breath = new BreathLineChart(MyApplication.getInstance());
        HeartLineChart heart = new HeartLineChart(MyApplication.getInstance());
        for (View chart : new View[]{breath, heart}) {
            draw(chart);
            // Drawing must work before any list is set, while mList is still null.
            assertNull(field(chart, "mList"));
        }
        breath.setList(java.util.Arrays.asList(0, 0, 20));
        heart.setList(java.util.Arrays.asList(0, 0, 70));
        for (View chart : new View[]{breath, heart}) {
            draw(chart);
            // Both lists start with two zero readings, so the emptyLine path must begin to the
            // right of x = 0.
            assertTrue(bounds(chart, "emptyLine").left > 0);
        }
        breath.setMaxValue(80);
        breath.setList(java.util.Arrays.asList(80, 80));
        draw(breath);
        // With every reading equal to the maximum of 80, the line's top must not go above the
        // view's top edge.
        assertTrue(bounds(breath, "linePath").top >= 0);
    }

    @Test
    public void calendarHandsOnTheTappedDayWithItsScore() {
        CalendarCard calendar = new CalendarCard(MyApplication.getInstance(), null);
        final String[] clicked = new String[2];
        calendar.setCellClickListener(new CalendarCard.OnCellClickListener() {
            @Override
            public void clickDate(String date, Integer score) {
                clicked[0] = date;
                clicked[1] = score == null ? null : String.valueOf(score);
            }

            @Override
            public void changeDate(CustomDate date) {
            }
        });
        // The month here is 1-based, so 2 is February, unlike the zero-based month of
        // DatePickerDialog.
        calendar.setDate(2024, 2, 1);
        HashMap<String, Integer> scores = new HashMap<>();
        scores.put("2024-02-10", 75);
        calendar.setScores(scores);
        // Lays out at 700 by 700 without calling measure, which gives the cell grid its size for
        // the taps.
        calendar.layout(0, 0, 700, 700);
        // February 2024 starts on a Thursday: the 10th is a Saturday in the second week
        tap(calendar, 650, 250);
        assertEquals("2024-02-10", clicked[0]);
        assertEquals("75", clicked[1]);
        // x = 50 is in the first column, one row down from the first tap, which is Sunday the
        // 11th. That day has no score, so the listener receives null.
        tap(calendar, 50, 350);
        assertEquals("2024-02-11", clicked[0]);
        assertNull(clicked[1]);
    }

    @Test
    public void weekCacheKeyIsTheSundayThatStartsTheWeek() {
        // StandardWeekDays returns the Sunday on or before the date: a Sunday maps to itself, and
        // a Thursday or Saturday maps back four or six days.
        assertEquals("2026-12-13", TimeMethodUtils.StandardWeekDays("2026-12-13"));
        assertEquals("2026-12-13", TimeMethodUtils.StandardWeekDays("2026-12-17"));
        assertEquals("2026-12-13", TimeMethodUtils.StandardWeekDays("2026-12-19"));
        // A Friday at the start of a year maps back five days to the Sunday in the previous
        // December, so the key can cross a year.
        assertEquals("2026-12-27", TimeMethodUtils.StandardWeekDays("2027-01-01"));
    }

    @Test
    public void dailyReportsFromHomeShowTheLastSevenNightsCachedFirst() throws Exception {
        loggedIn();
        open(HomeActivity.class, null);
        // A non-null banner means HomeActivity has loaded it, which the banner checks further down
        // depend on.
        waitFor(() -> MyApplication.getInstance().getBanner() != null);
        String careCode = careCode(DAD);
        Intent fromHome = new Intent().putExtra("careCode", careCode).putExtra("fromHome", true);
        DailyActivity daily = open(DailyActivity.class, fromHome);
        ViewPager pager = daily.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
        // Opened from home, the screen has one page per night, seven in all.
        assertEquals(7, pager.getAdapter().getCount());
        JsonObject latest = call("/report/dayreport/week", "{\"careUserCode\":\"" + careCode + "\"}").getAsJsonObject("messsageBody")
                .getAsJsonArray("reportList").get(0).getAsJsonObject().getAsJsonObject("careDayReport");
        assertEquals(latest.get("reportDate").getAsString(), text(daily.getWindow().getDecorView(), R.id.tv_date));
        View page = pager.getChildAt(0);
        assertEquals(latest.get("sleepScore").getAsString(), text(page, R.id.tv_sleep_score));
        assertEquals(latest.get("avgHeart").getAsString(), text(page, R.id.tv_average_heartRate));
        int deep = latest.get("deepSleep").getAsInt();
        // Deep sleep arrives in minutes. For example, 95 shows as "1h35min" through integer
        // division and remainder.
        assertEquals(deep / 60 + "h" + deep % 60 + "min", text(page, R.id.tv_sleep_deep_time));
        assertEquals(latest.get("eSleepSuggest").getAsString(), text(page, R.id.sleep_suggest));
        // Opened from home, the reply is cached under careCode followed by "seven_daily".
        assertTrue(UtilSharedPreference.getStringValue(daily, careCode + "seven_daily", "").contains("reportList"));

        // the banner pages through the cached banner and opens its article
        assertTrue(page.findViewById(R.id.view_pager_layout).isShown());
        ViewPager banner = page.findViewById(R.id.view_pager);
        View image = banner.getChildAt(0);
        image.performClick();
        Intent article = shadowOf(daily).getNextStartedActivity();
        assertEquals(ArticleActivtiy.class.getName(), article.getComponent().getClassName());
        assertTrue(article.getStringExtra("aid").startsWith("70"));
        ArticleActivtiy articleScreen = open(ArticleActivtiy.class, article);
        // The article screen's WebView must have loaded a URL ending in aid= and the aid from the
        // intent.
        assertTrue(shadowOf((WebView) articleScreen.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("aid=" + article.getStringExtra("aid")));

        // opened again, the cached copy shows before any reply
        DailyActivity again = open(DailyActivity.class, fromHome);
        // There is no waitFor here, so the seven pages have to come straight from the cached copy.
        assertEquals(7, ((ViewPager) again.findViewById(R.id.pager)).getAdapter().getCount());

        daily.findViewById(R.id.ib_dec).performClick();
        Intent explain = shadowOf(daily).getNextStartedActivity();
        assertEquals(H5ShowActivity.class.getName(), explain.getComponent().getClassName());
        assertEquals(string(R.string.daily_dayexplain), explain.getStringExtra("name"));
        // The explanation page opens H5ShowActivity with a URL under the API server's base
        // address.
        assertTrue(explain.getStringExtra("url").startsWith(api.base()));
    }

    @Test
    public void dailyReportOfOneDayDrawsTheStageLevelsOfItsSamples() throws Exception {
        loggedIn();
        open(HomeActivity.class, null);
        // The check waits until HomeActivity has stored two rows in the RelativeTable.
        waitFor(() -> MyApplication.getInstance().getDaoSession().getRelativeTableDao().count() == 2);
        String careCode = careCode(DAD);
        String lastDay = call("/report/checkLastDay", "{\"careUserCode\":\"" + careCode + "\"}").get("messsageBody").getAsString();
        DailyActivity daily = open(DailyActivity.class, new Intent().putExtra("careCode", careCode)
                .putExtra("fromHome", false).putExtra("selectDate", lastDay));
        ViewPager pager = daily.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
        // Opened with a chosen date rather than from home, the screen has exactly one page, and
        // its banner stays hidden.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(lastDay, text(daily.getWindow().getDecorView(), R.id.tv_selectDate));
        View page = pager.getChildAt(0);
        assertFalse(page.findViewById(R.id.view_pager_layout).isShown());
        List<LineHisCell> cells = field(page.findViewById(R.id.sleep_lineChart), "hisDatas");
        // the sample night opens begin*3, lighit*4, medium, then deep; "leave" samples stand at 4
        assertEquals(0, cells.get(0).getValue());
        assertEquals(1, cells.get(3).getValue());
        assertEquals(2, cells.get(7).getValue());
        // The scan starts at cell 7, the first medium cell, and skips every cell at level 2. The
        // first cell after them must be deep, at level 3.
        int deepAt = 7;
        while (cells.get(deepAt).getValue() == 2) deepAt++;
        assertEquals(3, cells.get(deepAt).getValue());
        boolean leave = false;
        // At least one cell must be a leave sample at level 4.
        for (LineHisCell cell : cells) leave |= cell.getValue() == 4;
        assertTrue(leave);
        // A single day's reply is cached under careCode, then lastDay, then "seven_daily".
        assertTrue(UtilSharedPreference.getStringValue(daily, careCode + lastDay + "seven_daily", "").contains("careDayReport"));
    }
}
