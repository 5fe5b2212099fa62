/*
 * Checks the home screen and the screens it opens: relatives' cards, the refresh broadcast, the
 * version offer and download, cached banner and help menus, the live reading, and the paged alarm
 * log. Most tests log the sample user in and call home(), which waits for that user's two
 * relatives to load, so later steps see stored relatives. page finds a card by the relative's
 * name, and dateLabel computes the date label a card should show. Server replies are shaped per
 * test, either by editing api.device before the screen asks or through cut.
 */
package com.lannoria.rendara;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lannoria.rendara.base.MyApplication;
import com.lannoria.rendara.config.BroadcastConfig;
import com.lannoria.rendara.module.activity.AlarmLogActivity;
import com.lannoria.rendara.module.activity.ExceptionDescriptionActivity;
import com.lannoria.rendara.module.activity.HomeActivity;
import com.lannoria.rendara.module.activity.RealTimeActivity;
import com.lannoria.rendara.module.data.ChartActivity;
import com.lannoria.rendara.module.data.DailyActivity;
import com.lannoria.rendara.module.device.AddDeviceActivity;
import com.lannoria.rendara.module.device.CaptureActivity;
import com.lannoria.rendara.module.me.MeActivity;
import com.lannoria.rendara.utils.UtilSharedPreference;
import com.rendara.greendao.RelativeTableDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10-14: home, new version, caches, real time, alarm log. */
public class HomeTest extends AppTest {

    /**
     * Waits until the count reads "2", the sample user's two relatives, so the pager and the
     * relatives table are filled before a test goes on.
     */
    private HomeActivity home() {
        HomeActivity home = open(HomeActivity.class, null);
        TextView count = home.findViewById(R.id.tv_count);
        waitFor(() -> "2".equals(count.getText().toString()));
        return home;
    }

    /**
     * Index 0 means the card named Dad and 1 the one named Mom; cards are matched by name, since a
     * pager's children need not sit in page order.
     */
    private static View page(HomeActivity home, int index) {
        ViewPager pager = home.findViewById(R.id.cv_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            TextView name = page.findViewById(R.id.tv_name);
            if (name.getText().toString().equals(index == 0 ? "Dad" : "Mom")) return page;
        }
        throw new AssertionError("no page " + index);
    }

    /** A report date's label: yesterday and the day before by name (within a month), else the date. */
    private static String dateLabel(int daysAgo) {
        // When today's day of month is above daysAgo, the day stays in this month and gets a word
        // label: on the 10th, daysAgo 2 gives qt_day. On the 1st, daysAgo 1 falls in the month
        // before, so the yyyy-MM-dd of that day is expected.
        java.util.Calendar day = java.util.Calendar.getInstance();
        int today = day.get(java.util.Calendar.DAY_OF_MONTH);
        day.add(java.util.Calendar.DAY_OF_MONTH, -daysAgo);
        if (today > daysAgo) return string(daysAgo == 1 ? R.string.yesterday : R.string.qt_day);
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(day.getTime());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Dad's card shows score 84, yesterday's label and the Wi-Fi setup prompt in tv_online; Mom's
     * shows two days back with tv_online hidden.
     */
    @Test
    public void homeShowsEachRelativesCardAndOpensTheirScreens() throws Exception {
        loggedIn();
        HomeActivity home = home();
        View dad = page(home, 0);
        assertEquals("84", text(dad, R.id.tv_score));
        assertEquals(dateLabel(1), text(dad, R.id.tv_data));
        assertEquals(string(R.string.wifisetting_text), text(dad, R.id.tv_online));
        View mom = page(home, 1);
        assertEquals(dateLabel(2), text(mom, R.id.tv_data));
        assertFalse(mom.findViewById(R.id.tv_online).isShown());

        // Tapping Dad's card content opens DailyActivity flagged fromHome; the bar buttons open
        // the live reading, trend chart and profile screens.
        dad.findViewById(R.id.layout_homeitem_content).performClick();
        Intent daily = shadowOf(home).getNextStartedActivity();
        assertEquals(DailyActivity.class.getName(), daily.getComponent().getClassName());
        assertTrue(daily.getBooleanExtra("fromHome", false));
        home.findViewById(R.id.tv_daily).performClick();
        assertEquals(RealTimeActivity.class.getName(), next(home));
        home.findViewById(R.id.tv_trend).performClick();
        assertEquals(ChartActivity.class.getName(), next(home));
        home.findViewById(R.id.iv_person).performClick();
        assertEquals(MeActivity.class.getName(), next(home));
        // With relatives present and the camera granted, the add button goes straight to scanning,
        // unlike the empty state below.
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.iv_add).performClick();
        assertEquals(CaptureActivity.class.getName(), next(home));
    }

    /**
     * The second sample user has no relatives, so the empty view shows and the add button opens
     * AddDeviceActivity.
     */
    @Test
    public void homeWithoutRelativesShowsTheEmptyStateAndAddsADevice() throws Exception {
        loggedIn("13800138001", "sleep123");
        HomeActivity home = open(HomeActivity.class, null);
        waitFor(() -> home.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.iv_add).performClick();
        assertEquals(AddDeviceActivity.class.getName(), next(home));
    }

    @Test
    public void refreshBroadcastReloadsAndAShorterListResetsTheSelection() throws Exception {
        loggedIn();
        HomeActivity home = home();
        ((ViewPager) home.findViewById(R.id.cv_viewpager)).setCurrentItem(1);
        RelativeTableDao relatives = MyApplication.getInstance().getDaoSession().getRelativeTableDao();
        // Deletes Mom from the local table only; the broadcast reload reads that table, giving a
        // count of 1 and index "1".
        relatives.delete(relatives.queryBuilder().where(RelativeTableDao.Properties.CareUserName.eq("Mom")).unique());
        home.sendBroadcast(new Intent(BroadcastConfig.REFRESH_RELATIVES));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) home.findViewById(R.id.tv_count)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.tv_index)).getText().toString());
        home.findViewById(R.id.tv_daily).performClick();
        Intent realTime = shadowOf(home).getNextStartedActivity();
        // The live-reading button now passes the one remaining relative's care code.
        assertEquals(relatives.loadAll().get(0).getCareUserCode(), realTime.getStringExtra("careCode"));
    }

    /**
     * The server offers version 1.0.1; after the download dialog reaches 100% it closes, no
     * archive is left in external storage and nothing is started to install it.
     */
    @Test
    public void newerVersionIsOfferedAndAnArchiveOfAnotherAppIsNotInstalled() throws Exception {
        loggedIn();
        HomeActivity home = home();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.home_updatadialog_text) + "1.0.1",
                ((TextView) offer.findViewById(R.id.tv_dialogmainapk_version)).getText().toString());
        offer.findViewById(R.id.btn_dialogmainapk_submit).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        TextView progress = download.findViewById(R.id.tv_uploadapk_progress);
        waitFor(() -> "100%".equals(progress.getText().toString()));
        assertFalse(download.isShowing());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "rendara-1.0.1.apk").exists());
        assertNull(shadowOf(MyApplication.getInstance()).getNextStartedActivity());
    }

    @Test
    public void anUnboundWifiPillowOffersRebinding() throws Exception {
        // Marks Dad's device unbound before logging in, so the first home load already sees it;
        // tapping tv_online then starts a rebind.
        api.device("a1b2c3d4e5f6").addProperty("status", "unbind");
        loggedIn();
        page(home(), 0).findViewById(R.id.tv_online).performClick();
        Intent rebind = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        assertEquals(AddDeviceActivity.class.getName(), rebind.getComponent().getClassName());
        assertTrue(rebind.getBooleanExtra("changeBind", false));
    }

    @Test
    public void versionsCompareByNumberAndADownloadWithoutALengthStillEnds() throws Exception {
        // Serves 5000 zero bytes with length 0 passed to sendResponseHeaders, which makes the JDK
        // server send the body chunked with no length header.
        com.sun.net.httpserver.HttpServer files = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[5000]);
            exchange.close();
        });
        files.start();
        try {
            // Installed 1.0.9 against latest 1.0.10: as text "1.0.10" sorts first, but as numbers
            // 10 beats 9, so the offer must appear.
            shadowOf(MyApplication.getInstance().getPackageManager()).getInternalMutablePackageInfo(MyApplication.getInstance().getPackageName()).versionName = "1.0.9";
            cut("/common/version/latest", "", "{\"returnCode\":\"0\",\"messsageBody\":{\"version\":\"1.0.10\",\"forceUpdate\":\"N\",\"downloadUrl\":\"http://127.0.0.1:"
                    + files.getAddress().getPort() + "/rendara-1.0.10.apk\"}}", false);
            loggedIn();
            home();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogmainapk_submit).performClick();
            Dialog download = ShadowDialog.getLatestDialog();
            waitFor(() -> !download.isShowing());
            // The dialog closes and shows 100% even though no total length was known.
            assertEquals("100%", ((TextView) download.findViewById(R.id.tv_uploadapk_progress)).getText().toString());
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void aBannerReplyThatDoesNotParseIsAskedForOnceMore() throws Exception {
        // Every banner request gets a body that does not parse; the wait ends once two requests
        // are seen.
        Cut banner = cut("/GLA1/article/gars", "", "not a banner", false);
        loggedIn();
        home();
        waitFor(() -> banner.seen.get() >= 2);
        // Moves the clock a second and lets background work run, so any further retry would be
        // counted before the check that exactly two were sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, banner.seen.get());
    }

    @Test
    public void homeCachesTheHelpMenusAndTheBanner() throws Exception {
        loggedIn();
        home();
        MyApplication app = MyApplication.getInstance();
        // Home stores 8 help menus in the database and the two-item banner in the application, and
        // the banner_img preference holds text from the banner's articles.
        waitFor(() -> app.getBanner() != null && app.getDaoSession().getHelpMenuTableDao().count() == 8);
        assertEquals(2, app.getBanner().getList().size());
        assertEquals("Sleep tips", app.getBanner().getList().get(0).getArticle().getAtitle());
        assertTrue(UtilSharedPreference.getStringValue(app, "banner_img", "").contains("Why deep sleep matters"));
    }

    @Test
    public void avatarCacheFindsABitmapUnderTheKeyItWasSavedWith() {
        // Saves under the key getImgKey makes from the name, while getLocalBitmap takes the raw
        // name, so both must derive the same key; another name and null both find nothing.
        android.graphics.Bitmap avatar = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        com.lannoria.rendara.utils.BitmapUtils.saveMyBitmap(com.lannoria.rendara.utils.BitmapUtils.getImgKey("kin/1005:a"), avatar);
        assertEquals(40, com.lannoria.rendara.utils.BitmapUtils.getLocalBitmap("kin/1005:a").getWidth());
        assertNull(com.lannoria.rendara.utils.BitmapUtils.getLocalBitmap("kin/1006"));
        assertNull(com.lannoria.rendara.utils.BitmapUtils.getLocalBitmap(null));
    }

    /**
     * Loads home first so the relatives table is filled, then takes the care code of the single
     * relative on that device.
     */
    private RealTimeActivity realTime(String macId) throws Exception {
        loggedIn();
        home();
        String careCode = MyApplication.getInstance().getDaoSession().getRelativeTableDao().queryBuilder()
                .where(RelativeTableDao.Properties.MacId.eq(macId)).unique().getCareUserCode();
        return open(RealTimeActivity.class, new Intent().putExtra("careCode", careCode));
    }

    @Test
    public void realTimeShowsTheLiveReadingAndPollsEveryTenSeconds() throws Exception {
        RealTimeActivity screen = realTime("a1b2c3d4e5f6");
        TextView heart = screen.findViewById(R.id.tv_heart);
        waitFor(() -> "66".equals(heart.getText().toString()));
        assertEquals("15", ((TextView) screen.findViewById(R.id.tv_breathe)).getText().toString());
        assertEquals(string(R.string.on_bed), ((TextView) screen.findViewById(R.id.tv_real_status)).getText().toString());

        // Switching the device off on the server and moving the clock ten seconds triggers the
        // next poll, after which the rates show dashes and the status reads offline.
        api.device("a1b2c3d4e5f6").getAsJsonObject("live").addProperty("displayStatus", "off");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> "——".equals(heart.getText().toString()));
        assertEquals(string(R.string.off_line), ((TextView) screen.findViewById(R.id.tv_real_status)).getText().toString());

        screen.findViewById(R.id.tv_alarm_log).performClick();
        assertEquals(AlarmLogActivity.class.getName(), next(screen));
    }

    @Test
    public void bodyMoveShowsItsTitleAndStillTheRates() throws Exception {
        // Body movement is set before the screen opens; the status shows its title while the heart
        // rate, 112, still shows.
        api.device("ffeeddccbbaa").getAsJsonObject("live").addProperty("bodyMove", "Y");
        RealTimeActivity screen = realTime("ffeeddccbbaa");
        TextView status = screen.findViewById(R.id.tv_real_status);
        waitFor(() -> string(R.string.text_bodymove).equals(status.getText().toString()));
        assertEquals("112", ((TextView) screen.findViewById(R.id.tv_heart)).getText().toString());
    }

    /**
     * The first page holds 8 entries and scrolling to the end loads more, up to 12; the first row
     * shows its date.
     */
    @Test
    public void alarmLogPagesAsItScrollsUntilThereIsNoMore() throws Exception {
        loggedIn();
        home();
        String careCode = MyApplication.getInstance().getDaoSession().getRelativeTableDao().queryBuilder()
                .where(RelativeTableDao.Properties.MacId.eq("a1b2c3d4e5f6")).unique().getCareUserCode();
        AlarmLogActivity log = open(AlarmLogActivity.class, new Intent().putExtra("careCode", careCode));
        RecyclerView list = log.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        waitFor(() -> list.getChildCount() > 0);
        assertTrue(list.getChildAt(0).findViewById(R.id.tv_data).isShown());
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolls up a little first, so the second scroll to the end moves the list and the load
        // check runs once more, ending in the no-more-data toast.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        waitForToast(string(R.string.end_data));
        log.findViewById(R.id.ib_question).performClick();
        assertEquals(ExceptionDescriptionActivity.class.getName(), next(log));
    }

    /**
     * Opens the alarm log directly; the cut fails only the request whose body asks for page 2.
     */
    @Test
    public void alarmLogAsksForThePageAgainAfterANetworkError() throws Exception {
        loggedIn();
        AlarmLogActivity log = open(AlarmLogActivity.class, new Intent().putExtra("careCode", careCode("a1b2c3d4e5f6")));
        RecyclerView list = log.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        cut("/warnlist", "\"pageNo\":2", null, false);
        list.scrollBy(0, 100000);
        // After the network toast the cut is removed, and scrolling again must ask for page 2 once
        // more and reach 12 entries.
        waitForToast(string(R.string.net_bad));
        uncut();
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
    }
}
