/*
 * Tests the signed-in screens: the Me page and its relatives strip, log-out, profile edits, avatar
 * upload, the relatives list, device unbinding and help pages. Most tests log in first, open an
 * activity, wait for background loads to settle, then act through clicks, touch events or
 * handed-back activity results. Outcomes are read from the activity's result and started intents,
 * from the greenDAO tables, and from direct /userkin/list calls. Small unit checks at the end
 * cover the date wheel, the age text and the email rule.
 */
package com.lannoria.rendara;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannoria.rendara.base.MyApplication;
import com.lannoria.rendara.http.UserManager;
import com.lannoria.rendara.module.activity.FirstActivity;
import com.lannoria.rendara.module.device.AddDeviceActivity;
import com.lannoria.rendara.module.device.CaptureActivity;
import com.lannoria.rendara.module.family.DeviceManageActivity;
import com.lannoria.rendara.module.family.RelativeInfoActivity;
import com.lannoria.rendara.module.family.RelativeListActivity;
import com.lannoria.rendara.module.me.AboutActivity;
import com.lannoria.rendara.module.me.H5ShowActivity;
import com.lannoria.rendara.module.me.HelpActivity;
import com.lannoria.rendara.module.me.HowBindDevice;
import com.lannoria.rendara.module.me.MeActivity;
import com.lannoria.rendara.module.me.MyInfoActivity;
import com.lannoria.rendara.module.wifi.WifiInterActivity;
import com.lannoria.rendara.utils.CheckUtils;
import com.lannoria.rendara.utils.TimeUtils;
import com.lannoria.rendara.view.time.WheelMain;
import com.lannoria.rendara.view.time.WheelView;
import com.lannoria.rendara.view.ui.HorizontalListView;
import com.rendara.greendao.RelativeTable;
import com.rendara.greendao.UserTable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21-27: me, log out, profile, avatar, relatives, device management, help. */
public class MeTest extends AppTest {

    private static UserTable storedUser() {
        // Reads the user through UserManager rather than the table directly, so the result
        // reflects what the app itself holds as the current user.
        return UserManager.getInstance(MyApplication.getInstance()).getUserDto();
    }

    private MeActivity me() {
        MeActivity me = open(MeActivity.class, null);
        HorizontalListView strip = me.findViewById(R.id.horizontalListview_friendslist);
        // For the default user the strip settles at 4 entries; the test without relatives sees 2.
        // So the strip has two more entries than the user has relatives.
        waitFor(() -> strip.getAdapter().getCount() == 4);
        return me;
    }

    /** The stored relatives keep their last report's date, which Home's cards read. */
    private static void assertReportDatesStored() {
        // Every stored relative row must have a non-empty report date; an empty table passes
        // without any check.
        for (RelativeTable stored : MyApplication.getInstance().getDaoSession().getRelativeTableDao().loadAll()) {
            assertFalse(android.text.TextUtils.isEmpty(stored.getReportDate()));
        }
    }

    @Test
    public void meShowsTheUserAndTheRelativesAndOpensTheLinks() throws Exception {
        loggedIn();
        MeActivity me = me();
        assertReportDatesStored();
        assertEquals("Lin", ((TextView) me.findViewById(R.id.tv_name)).getText().toString());
        HorizontalListView strip = me.findViewById(R.id.horizontalListview_friendslist);
        // Position 1 is expected to be the first relative, whose info screen receives careName
        // "Dad".
        strip.performItemClick(null, 1, 1);
        Intent info = shadowOf(me).getNextStartedActivity();
        assertEquals(RelativeInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("Dad", info.getStringExtra("careName"));
        // Camera permission is granted before tapping position 0, so the tap is expected to go
        // straight to the scanner, not to a permission request.
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        strip.performItemClick(null, 0, 0);
        assertEquals(CaptureActivity.class.getName(), next(me));
        // Each pair holds a view id and an index into screens. The loop clicks them in order, and
        // each click's started intent is checked before the next one.
        int[][] links = {{R.id.tv_mefriend_more, 0}, {R.id.rl_help, 1}, {R.id.rl_about, 2}, {R.id.rl_wifi, 3}, {R.id.iv_photo, 4}};
        Class<?>[] screens = {RelativeListActivity.class, HelpActivity.class, AboutActivity.class, WifiInterActivity.class, MyInfoActivity.class};
        for (int[] link : links) {
            me.findViewById(link[0]).performClick();
            assertEquals(screens[link[1]].getName(), next(me));
        }
    }

    @Test
    public void meWithoutRelativesAddsADeviceFromThePlus() throws Exception {
        loggedIn("13800138001", "sleep123");
        MeActivity me = open(MeActivity.class, null);
        HorizontalListView strip = me.findViewById(R.id.horizontalListview_friendslist);
        // This account has no relatives, so the strip holds 2 entries, and position 0 leads to
        // AddDeviceActivity instead of the scanner.
        waitFor(() -> strip.getAdapter().getCount() == 2);
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        strip.performItemClick(null, 0, 0);
        assertEquals(AddDeviceActivity.class.getName(), next(me));
    }

    @Test
    public void logOutEndsTheSessionAndClosesEveryScreen() throws Exception {
        UserTable user = loggedIn();
        MeActivity me = me();
        me.findViewById(R.id.tv_right).performClick();
        // The log-out asks for confirmation first; the yes tap is what clears the table and starts
        // FirstActivity.
        tapText(me, string(R.string.yes));
        waitForStart(me, FirstActivity.class);
        assertTrue(me.isFinishing());
        assertEquals(0, MyApplication.getInstance().getDaoSession().getUserTableDao().count());
        // The old user row is put back and the cached manager cleared, so this request goes out
        // with the logged-out session. Its returnCode is expected to be "4".
        MyApplication.getInstance().getDaoSession().getUserTableDao().insert(user);
        UserManager.getInstance(MyApplication.getInstance()).setInstanceNull();
        assertEquals("4", call("/userkin/list", "{}").get("returnCode").getAsString());
    }

    @Test
    public void profileEditRefusesBadEmailsAndSavesTheRest() throws Exception {
        loggedIn();
        MyInfoActivity info = open(MyInfoActivity.class, null);
        info.findViewById(R.id.rl_name).performClick();
        ((EditText) info.findViewById(R.id.et_name)).setText("Lin Wu");
        info.findViewById(R.id.rl_sex).performClick();
        // The sex choice comes from a dialog and the birthday from a popup wheel; both write
        // straight into the screen's text views.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_female).performClick();
        assertEquals(string(R.string.female), ((TextView) info.findViewById(R.id.tv_sex)).getText().toString());
        info.findViewById(R.id.rl_age).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) popup.getContentView().findViewById(R.id.year)).setCurrentItem(1990 - 1900);
        popup.getContentView().findViewById(R.id.data_sure).performClick();
        assertFalse(((TextView) info.findViewById(R.id.tv_age)).getText().toString().isEmpty());

        info.findViewById(R.id.tv_right).performClick();
        // The email is checked on save in three steps: empty gives email_not_null, "lin@" gives
        // email_error, and only a full address lets the screen finish.
        assertEquals(string(R.string.email_not_null), ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.et_email)).setText("lin@");
        info.findViewById(R.id.tv_right).performClick();
        assertEquals(string(R.string.email_error), ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.et_email)).setText("lin@example.com");
        info.findViewById(R.id.tv_right).performClick();
        waitFor(info::isFinishing);
        // A good save closes the screen with result code 6 and writes the new name and 1990
        // birthday into the stored user.
        assertEquals(6, shadowOf(info).getResultCode());
        assertEquals("Lin Wu", storedUser().getUserName());
        assertTrue(storedUser().getBirthday().startsWith("1990-"));
        // Logging in again is expected to return the new name too, not only the local row.
        assertEquals("Lin Wu", loggedIn().getUserName());
    }

    /** My info with its avatar dialog answered by the given choice (gallery or camera). */
    private MyInfoActivity avatarChoice(int choice) throws Exception {
        loggedIn();
        // Camera and storage permissions are granted up front, so choosing gallery or camera
        // starts its intent at once.
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyInfoActivity info = open(MyInfoActivity.class, null);
        info.findViewById(R.id.iv_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return info;
    }

    private static File writePhoto(File file) throws Exception {
        // Writes a 1600 by 1200 PNG, with every seventh column filled with colours that vary by
        // position. The upload check then needs the app to shrink it to at most 800 on each side.
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 1600; x += 7) {
            for (int y = 0; y < 1200; y++) photo.setPixel(x, y, Color.rgb(x % 256, y % 256, (x * y) % 256));
        }
        // Creates the folder first, because the camera's output path may point into a folder that
        // does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void assertAvatarUploaded() throws Exception {
        waitForToast(string(R.string.text_sendheadsuccess));
        String url = storedUser().getHeadImgUrl();
        // The stored avatar address must point at the same base as the api. The image is fetched
        // back from there and must be at most 800 pixels on each side.
        assertTrue(url.startsWith(api.base()));
        try (InputStream in = new URL(url).openStream()) {
            Bitmap sent = BitmapFactory.decodeStream(in);
            assertTrue(sent.getWidth() <= 800 && sent.getHeight() <= 800);
        }
    }

    @Test
    public void ownAvatarIsPickedCompressedAndUploaded() throws Exception {
        MyInfoActivity info = avatarChoice(R.id.text_xcxz);
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File file = writePhoto(new File(info.getCacheDir(), "photo.png"));
        // The gallery answer carries the photo as a file Uri in the result data, as an ACTION_PICK
        // result would.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertAvatarUploaded();
    }

    @Test
    public void ownAvatarIsTakenWithTheCameraAndUploaded() throws Exception {
        MyInfoActivity info = avatarChoice(R.id.text_xjpz);
        Intent capture = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // With the camera, the photo is written to the EXTRA_OUTPUT path the app chose, and the
        // result carries no data, so the app must read from its own path.
        writePhoto(new File(output.getPath()));
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
        assertAvatarUploaded();
    }

    @Test
    public void relativesListRefreshesOpensAndDeletesARelative() throws Exception {
        loggedIn();
        RelativeListActivity list = open(RelativeListActivity.class, null);
        View pull = list.findViewById(R.id.mPullSwipeMenuListView);
        pullDown(pull);
        ListView rows = ((com.lannoria.rendara.view.PullToRefreshSwipeMenuListView) pull).getRefreshableView();
        // The adapter counts one row more than the server's relatives: 3 rows for Dad and Mom
        // here, and 2 once one is deleted.
        waitFor(() -> rows.getAdapter().getCount() == 3);
        assertReportDatesStored();
        // Measures and lays out the window at 720 by 1280 so the rows have real positions for the
        // click and the swipe below.
        list.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.getWindow().getDecorView().layout(0, 0, 720, 1280);

        rows.performItemClick(rows.getChildAt(2), 2, 2);
        Intent info = shadowOf(list).getNextStartedActivity();
        assertEquals("Mom", info.getStringExtra("careName"));

        View mom = rows.getChildAt(2);
        float y = mom.getTop() + mom.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A leftward drag across Mom's row, from x 600 through 500 to 100 at a fixed height, opens
        // that row's swipe menu so its delete entry can be tapped.
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 500, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, y, 0));
        tapText(list, string(R.string.delete));
        tapText(list, string(R.string.sure));
        waitFor(() -> rows.getAdapter().getCount() == 2);
        // After the delete, the remaining relative sits at adapter position 1, and the server
        // lists a single relative.
        assertEquals("Dad", ((RelativeTable) rows.getAdapter().getItem(1)).getCareUserName());
        assertEquals(1, call("/userkin/list", "{}").getAsJsonArray("messsageBody").size());
    }

    @Test
    public void relativeIsRenamedAndItsDeviceUnbound() throws Exception {
        loggedIn();
        open(com.lannoria.rendara.module.activity.HomeActivity.class, null);
        // Opening Home is what loads the relatives into the table; the first stored row is taken
        // as Dad and its fields fill the info screen's extras.
        waitFor(() -> MyApplication.getInstance().getDaoSession().getRelativeTableDao().count() == 2);
        RelativeTable dad = MyApplication.getInstance().getDaoSession().getRelativeTableDao().loadAll().get(0);
        Intent intent = new Intent().putExtra("careName", dad.getCareUserName()).putExtra("careCode", dad.getCareUserCode())
                .putExtra("deviceId", dad.getMacId()).putExtra("deviceType", dad.getTypeCodeHub()).putExtra("id", dad.getId());
        RelativeInfoActivity info = open(RelativeInfoActivity.class, intent);
        ((EditText) info.findViewById(R.id.et_name)).setText("Mom");
        info.findViewById(R.id.tv_right).performClick();
        // Renaming to "Mom" clashes with the other relative's name and gives nickname_exist;
        // "Papa" is saved in the local row.
        waitForToast(string(R.string.nickname_exist));
        ((EditText) info.findViewById(R.id.et_name)).setText("Papa");
        info.findViewById(R.id.tv_right).performClick();
        waitForToast(string(R.string.save_ok));
        assertEquals("Papa", MyApplication.getInstance().getDaoSession().getRelativeTableDao().load(dad.getId()).getCareUserName());
        info.onBackPressed();
        // Leaving after a successful rename returns result code 8.
        assertEquals(8, shadowOf(info).getResultCode());

        info.findViewById(R.id.rl_device_manage).performClick();
        DeviceManageActivity manage = open(DeviceManageActivity.class, shadowOf(info).getNextStartedActivity());
        manage.findViewById(R.id.rl_device_unbind).performClick();
        tapText(manage, string(R.string.yes));
        waitFor(manage::isFinishing);
        // After the unbind is confirmed, the server lists Dad's macId as an empty string.
        assertEquals("", careUserMac(dad.getCareUserCode()));
    }

    /**
     * Returns the macId of the relative with that code from a live /userkin/list call, or null if
     * no relative has that code.
     */
    private static String careUserMac(String careCode) throws Exception {
        for (com.google.gson.JsonElement care : call("/userkin/list", "{}").getAsJsonArray("messsageBody")) {
            com.google.gson.JsonObject careUser = care.getAsJsonObject().getAsJsonObject("careUser");
            if (careCode.equals(careUser.get("careUserCode").getAsString())) return careUser.get("macId").getAsString();
        }
        return null;
    }

    @Test
    public void helpListsTheTopicsAndOpensTheirPages() throws Exception {
        loggedIn();
        HelpActivity help = open(HelpActivity.class, null);
        TextView first = help.findViewById(R.id.tv_first_process);
        // The topics load in the background, so the test waits until the first one shows "Getting
        // started" before clicking.
        waitFor(() -> "Getting started".equals(first.getText().toString()));
        first.performClick();
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(H5ShowActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(api.base() + "/pages/first-use.html", page.getStringExtra("url"));
        H5ShowActivity shown = open(H5ShowActivity.class, page);
        assertEquals(api.base() + "/pages/first-use.html", shadowOf((WebView) shown.findViewById(R.id.web_view)).getLastLoadedUrl());
        int[] topics = {R.id.rl_how_bind, R.id.rl_how_change, R.id.rl_how_look, R.id.tv_faq};
        String[] pages = {"how-bind", "how-change", "how-look", "faq"};
        // topics and pages line up by index; each click's started intent must carry its page's
        // address under /pages/.
        for (int i = 0; i < topics.length; i++) {
            help.findViewById(topics[i]).performClick();
            assertEquals(api.base() + "/pages/" + pages[i] + ".html", shadowOf(help).getNextStartedActivity().getStringExtra("url"));
        }
        HowBindDevice how = open(HowBindDevice.class, null);
        assertEquals(api.base() + "/vendor/bsharearticle/appArticle.html?aid=387", shadowOf((WebView) how.findViewById(R.id.web_view)).getLastLoadedUrl());
        AboutActivity about = open(AboutActivity.class, null);
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().contains("1.0.0"));
    }

    @Test
    public void wheelDateIsInTheFormTheAgeCalculationReads() {
        View picker = View.inflate(MyApplication.getInstance(), R.layout.timepicker, null);
        WheelMain wheel = new WheelMain(picker);
        // Months are given from zero, so (1985, 2, 5) reads back as March, 1985-03-05.
        wheel.initDateTimePicker(1985, 2, 5);
        assertEquals("1985-03-05", TimeUtils.formatTime(wheel.getTime()));
        wheel.initDateTimePicker(2000, 1, 29);
        assertEquals("2000-02-29", TimeUtils.formatTime(wheel.getTime()));
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(2001 - 1900);
        // Moving 2000-02-29 to 2001 (index 101), which has no 29 February, is expected to give the
        // 28th.
        assertEquals("2001-02-28", TimeUtils.formatTime(wheel.getTime()));
    }

    @Test
    public void relativesListTakesARelativeWithoutADeviceAndEndsARefusedRefresh() throws Exception {
        loggedIn();
        // Gran has no device fields at all, yet the list still shows her, as 2 rows for one
        // relative.
        cut("/userkin/list", "", "{\"returnCode\":\"0\",\"messsageBody\":[{\"careUser\":{\"careUserCode\":\"k1\",\"careUserName\":\"Gran\"}}]}", false);
        RelativeListActivity list = open(RelativeListActivity.class, null);
        com.lannoria.rendara.view.PullToRefreshSwipeMenuListView pull = list.findViewById(R.id.mPullSwipeMenuListView);
        pullDown(pull);
        waitFor(() -> pull.getRefreshableView().getAdapter().getCount() == 2);
        uncut();
        // A refused answer for the second pull must still end the refresh; the spinner is checked
        // as running first, so the test sees it stop.
        cut("/userkin/list", "", "{\"returnCode\":\"1\"}", false);
        pullDown(pull);
        assertTrue(pull.isRefreshing());
        waitFor(() -> !pull.isRefreshing());
    }

    @Test
    public void ageIsInWholeYearsWhereTheDecimalMarkIsAComma() {
        java.util.Locale locale = java.util.Locale.getDefault();
        // Under the German default locale the decimal mark is a comma. Someone born 30 years and
        // 20 days ago must still read as "30". The date is formatted with Locale.US, and the old
        // default is restored in finally so later tests are unaffected.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            java.util.Calendar born = java.util.Calendar.getInstance();
            born.add(java.util.Calendar.YEAR, -30);
            born.add(java.util.Calendar.DAY_OF_MONTH, -20);
            assertEquals("30", TimeUtils.calculateDatePoor(new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(born.getTime())));
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void emailFormatWantsANameADomainAndATopLevelPart() {
        assertTrue(CheckUtils.EmailFormat("lin.wu+sleep@mail.example.com"));
        // The rejected cases are a missing domain, a missing name, a domain with no top-level
        // part, a space in the name, and an empty string; each bad value is used as the assert
        // message.
        for (String bad : new String[]{"lin@", "@example.com", "lin@example", "lin example@x.com", ""}) {
            assertFalse(bad, CheckUtils.EmailFormat(bad));
        }
    }
}
