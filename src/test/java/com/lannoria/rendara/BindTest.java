/*
 * Drives the screens for adding a device, binding it to a relative, rebinding it and sending Wi-Fi
 * settings, all under Robolectric against the local API server that AppTest starts, and checks
 * both the screens each step starts and what the server holds afterwards. Nearly every test logs a
 * sample user in first, because the screens read the stored user for their requests. Server state
 * is read back through call and the relative helper, so an assertion on macId proves the bind
 * reached the server. The Wi-Fi tests shape the phone's network through shadows in onHomeNetwork.
 * They also run a DeviceStandIn on loopback that records what provisioning sent.
 */
package com.lannoria.rendara;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lannoria.rendara.base.MyApplication;
import com.lannoria.rendara.module.activity.HomeActivity;
import com.lannoria.rendara.module.device.AddDeviceActivity;
import com.lannoria.rendara.module.device.CaptureActivity;
import com.lannoria.rendara.module.device.FamilyCountActivity;
import com.lannoria.rendara.module.device.FindDeviceActivity;
import com.lannoria.rendara.module.device.InputDeviceIdActivity;
import com.lannoria.rendara.module.device.PhotoActivity;
import com.lannoria.rendara.module.device.SelectHeadImgActivity;
import com.lannoria.rendara.module.family.DeviceManageActivity;
import com.lannoria.rendara.module.wifi.WifiInterActivity;
import com.lannoria.rendara.module.wifi.WifiMainActivity;
import com.lannoria.rendara.standin.DeviceStandIn;
import com.lannoria.rendara.view.AlertView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17-20: add a device, bind it, rebind, Wi-Fi provisioning. */
public class BindTest extends AppTest {
    /**
     * The device id most tests bind, scan, type or provision; each macId assertion compares
     * against this one value.
     */
    private static final String FREE = "c0ffee000001";

    /**
     * Looks a relative up by display name in the server's list, asked as the stored user; the
     * first match wins and null comes back when no name matches.
     */
    private static JsonObject relative(String name) throws Exception {
        for (JsonElement care : call("/userkin/list", "{}").getAsJsonArray("messsageBody")) {
            JsonObject careUser = care.getAsJsonObject().getAsJsonObject("careUser");
            if (name.equals(careUser.get("careUserName").getAsString())) return careUser;
        }
        return null;
    }

    /**
     * Grants the camera through the application's shadow so a screen that checks it goes straight
     * on; one test calls it only after the click, to see the request first.
     */
    private static void grantCamera() {
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Logs in as the second sample user; AddDeviceActivity with isSkip shows a skip action on
     * tv_right that leads home, while tv_next, with the camera granted, starts a scan marked
     * fromAddDevice.
     */
    @Test
    public void addDeviceSkipsHomeOrScansAndAScanRunsTheDeviceChecks() throws Exception {
        loggedIn("13800138001", "sleep123");
        AddDeviceActivity add = open(AddDeviceActivity.class, new Intent().putExtra("isSkip", true));
        add.findViewById(R.id.tv_right).performClick();
        assertEquals(HomeActivity.class.getName(), next(add));
        grantCamera();
        add.findViewById(R.id.tv_next).performClick();
        Intent scan = shadowOf(add).getNextStartedActivity();
        assertTrue(scan.getBooleanExtra("fromAddDevice", false));

        CaptureActivity capture = open(CaptureActivity.class, scan);
        // The decoded text ends in a newline, yet the started FindDeviceActivity gets plain FREE
        // as qrcode, so the scan result is trimmed before the checks run.
        capture.handleDecode(new Result(FREE + "\n", null, null, BarcodeFormat.QR_CODE), null);
        Intent find = waitForStart(capture, FindDeviceActivity.class);
        assertEquals(FREE, find.getStringExtra("qrcode"));
        // The Wi-Fi device type comes from the device check made for FREE, not from the scan
        // itself.
        assertEquals("wifi", find.getStringExtra("deviceType"));

        // a gallery picture with the code runs the same checks
        BitMatrix matrix = new QRCodeWriter().encode(FREE, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        File picture = new File(capture.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        capture.findViewById(R.id.bt_cap).performClick();
        Intent album = shadowOf(capture).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), album.getComponent().getClassName());
        // Returns the album pick as PhotoActivity would, with the file in the "path" extra, and
        // waits for the same FindDeviceActivity start a camera scan gives.
        shadowOf(capture).receiveResult(album, android.app.Activity.RESULT_OK, new Intent().putExtra("path", picture.getAbsolutePath()));
        assertEquals(FREE, waitForStart(capture, FindDeviceActivity.class).getStringExtra("qrcode"));
        // The capture screen deletes the picked picture once it has been read.
        assertFalse(picture.exists());

        capture.findViewById(R.id.bt_inputdevice).performClick();
        InputDeviceIdActivity input = open(InputDeviceIdActivity.class, shadowOf(capture).getNextStartedActivity());
        ((EditText) input.findViewById(R.id.edt_inputdevice_id)).setText(FREE.toUpperCase());
        input.findViewById(R.id.btn_inputdevice_bind).performClick();
        assertEquals(FREE.toUpperCase(), waitForStart(input, FindDeviceActivity.class).getStringExtra("qrcode"));
    }

    /**
     * Covers two failed picks, a result with no "path" extra and a path to a file holding text
     * rather than an image; each must end in the qr_scan_no toast.
     */
    @Test
    public void aGalleryPickWithoutAPathOrWithoutAnImageFindsNoCode() throws Exception {
        loggedIn();
        CaptureActivity capture = open(CaptureActivity.class, new Intent());
        File text = new File(capture.getCacheDir(), "note.png");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("no picture".getBytes("UTF-8"));
        }
        for (Intent picked : new Intent[]{new Intent(), new Intent().putExtra("path", text.getAbsolutePath())}) {
            // Clears the toast record each round so waitForToast sees this round's toast and not
            // the one left by the round before.
            ShadowToast.reset();
            capture.findViewById(R.id.bt_cap).performClick();
            shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivity(), android.app.Activity.RESULT_OK, picked);
            waitForToast(string(R.string.qr_scan_no));
        }
    }

    @Test
    public void deviceIdChecksRefuseMalformedUnknownBoundAndUnfitDevices() throws Exception {
        loggedIn();
        InputDeviceIdActivity input = open(InputDeviceIdActivity.class, null);
        EditText id = input.findViewById(R.id.edt_inputdevice_id);
        // With the field empty the prompt toast appears at once, with no wait for any reply.
        input.findViewById(R.id.btn_inputdevice_bind).performClick();
        assertEquals(string(R.string.text_inputdeviceid), ShadowToast.getTextOfLatestToast());
        // An id holding a non-hex character; the only check is that it gets some other answer than
        // the empty-field prompt.
        id.setText("c0ffee00001g");
        input.findViewById(R.id.btn_inputdevice_bind).performClick();
        assertFalse(string(R.string.text_inputdeviceid).equals(ShadowToast.getTextOfLatestToast()));
        // Each pair is an id and the name of the string resource its toast must show, resolved by
        // getIdentifier so the table can hold plain names.
        String[][] cases = {{"0123456789ab", "text_notdevicetype"}, {"a1b2c3d4e5f6", "device_binded"},
                {"123456abcdef", "device_none"}, {"abcdef123456", "text_notdevicetype"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            id.setText(c[0]);
            input.findViewById(R.id.btn_inputdevice_bind).performClick();
            waitForToast(string(input.getResources().getIdentifier(c[1], "string", input.getPackageName())));
        }
    }

    /**
     * Opens FindDeviceActivity for FREE as a Wi-Fi device, checks the id label, taps the relation
     * view given by id (for example R.id.tv_four) and opens the FamilyCountActivity that tap
     * starts.
     */
    private FamilyCountActivity familyCount(int relation) {
        FindDeviceActivity find = open(FindDeviceActivity.class, new Intent().putExtra("qrcode", FREE).putExtra("deviceType", "wifi"));
        assertEquals("Device ID: " + FREE, ((TextView) find.findViewById(R.id.tv_deviceId)).getText().toString());
        find.findViewById(relation).performClick();
        return open(FamilyCountActivity.class, shadowOf(find).getNextStartedActivity());
    }

    /**
     * Picks the partner relation, which fills the remark with the lover string, then an avatar;
     * SelectHeadImgActivity answers with result code 288, which is handed back to the family
     * screen unchanged.
     */
    @Test
    public void bindingNamesTheRelativeUploadsTheAvatarAndOffersWifiSetup() throws Exception {
        loggedIn();
        FamilyCountActivity family = familyCount(R.id.tv_four);
        assertEquals(string(R.string.lover), ((EditText) family.findViewById(R.id.et_remark)).getText().toString());
        family.findViewById(R.id.iv_head_img).performClick();
        Intent pick = shadowOf(family).getNextStartedActivity();
        SelectHeadImgActivity heads = open(SelectHeadImgActivity.class, pick);
        heads.findViewById(R.id.iv_wife).performClick();
        assertEquals(288, shadowOf(heads).getResultCode());
        shadowOf(family).receiveResult(pick, 288, shadowOf(heads).getResultIntent());
        // imgUrl is private, so reflection reads it; it starts with "kin-" only once the avatar
        // upload has returned its key.
        java.lang.reflect.Field uploaded = FamilyCountActivity.class.getDeclaredField("imgUrl");
        uploaded.setAccessible(true);
        waitFor(() -> String.valueOf(uploaded.get(family)).startsWith("kin-"));

        // Submitting binds; the Wi-Fi offer dialog, recognised by its tv_settingwifi_tvcontent
        // view, shows only after the bind reply.
        family.findViewById(R.id.tv_right).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_settingwifi_tvcontent) != null);
        JsonObject partner = relative(string(R.string.lover));
        assertEquals(FREE, partner.get("macId").getAsString());
        assertTrue(partner.get("userImg").getAsString().startsWith("kin-"));
        // Only the new relative is stored locally, since no relatives list has been loaded on this
        // run.
        assertEquals(1, MyApplication.getInstance().getDaoSession().getRelativeTableDao().count());
        Dialog offer = ShadowDialog.getLatestDialog();
        // Accepting the offer starts WifiInterActivity with FREE as deviceId.
        offer.findViewById(R.id.btn_dialogmessage_submit).performClick();
        Intent wifi = shadowOf(family).getNextStartedActivity();
        assertEquals(WifiInterActivity.class.getName(), wifi.getComponent().getClassName());
        assertEquals(FREE, wifi.getStringExtra("deviceId"));
    }

    /**
     * Binds a BLE device under a typed name while every relatives-list request is held; reply ""
     * lets it go on to the server once released.
     */
    @Test
    public void homeShowsANewlyBoundRelativeBeforeTheRelativesReply() throws Exception {
        loggedIn();
        FindDeviceActivity find = open(FindDeviceActivity.class, new Intent().putExtra("qrcode", "0a1b2c3d4e5f").putExtra("deviceType", "ble"));
        find.findViewById(R.id.tv_two).performClick();
        FamilyCountActivity family = open(FamilyCountActivity.class, shadowOf(find).getNextStartedActivity());
        ((EditText) family.findViewById(R.id.et_remark)).setText("Papa Ion");
        Cut relatives = cut("/userkin/list", "", "", true);
        family.findViewById(R.id.tv_right).performClick();
        // Home opens while the list is still held, so the first page showing "Papa Ion" comes from
        // local data alone.
        HomeActivity home = open(HomeActivity.class, waitForStart(family, HomeActivity.class));
        android.view.ViewGroup pager = home.findViewById(R.id.cv_viewpager);
        assertEquals("Papa Ion", ((TextView) pager.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // After release the pages are rebuilt from the server's list, so the search runs over
        // every page until the new relative's status reads net_exception.
        relatives.release.countDown();
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                android.view.View page = pager.getChildAt(i);
                if ("Papa Ion".equals(((TextView) page.findViewById(R.id.tv_name)).getText().toString()))
                    return string(R.string.net_exception).equals(((TextView) page.findViewById(R.id.tv_online)).getText().toString());
            }
            return false;
        });
    }

    /**
     * Takes the text_xjpz choice, which starts the camera, then cancels it; no crop screen may be
     * started.
     */
    @Test
    public void aCancelledAvatarPhotoIsNotCropped() throws Exception {
        loggedIn();
        grantCamera();
        SelectHeadImgActivity heads = open(SelectHeadImgActivity.class, null);
        heads.findViewById(R.id.iv_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_xjpz).performClick();
        Intent camera = shadowOf(heads).getNextStartedActivity();
        shadowOf(heads).receiveResult(camera, android.app.Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(heads).getNextStartedActivity());
    }

    /**
     * Every upload-token request gets returnCode "1" straight away, as the cut is not held.
     */
    @Test
    public void aRefusedUploadTokenEndsTheLoadingDialog() throws Exception {
        loggedIn();
        cut("/user/getQiniuToken", "", "{\"returnCode\":\"1\"}", false);
        FamilyCountActivity family = familyCount(R.id.tv_four);
        family.findViewById(R.id.iv_head_img).performClick();
        Intent pick = shadowOf(family).getNextStartedActivity();
        SelectHeadImgActivity heads = open(SelectHeadImgActivity.class, pick);
        heads.findViewById(R.id.iv_wife).performClick();
        shadowOf(family).receiveResult(pick, 288, shadowOf(heads).getResultIntent());
        java.lang.reflect.Field dialog = FamilyCountActivity.class.getDeclaredField("loadingDialog");
        dialog.setAccessible(true);
        // The loading dialog is up as soon as the avatar result is handled and must close once the
        // refused token reply arrives.
        assertTrue(((Dialog) dialog.get(family)).isShowing());
        waitFor(() -> !((Dialog) dialog.get(family)).isShowing());
    }

    /**
     * Binds FREE under the dad relation, whose name the sample user already has; the app then adds
     * an AlertView to the content view.
     */
    @Test
    public void aNameAlreadyUsedOffersToRebindThatRelative() throws Exception {
        loggedIn();
        FamilyCountActivity family = familyCount(R.id.tv_two);
        family.findViewById(R.id.tv_right).performClick();
        android.view.ViewGroup content = family.findViewById(android.R.id.content);
        // The content view holding more than one child marks the AlertView as shown; tapping yes
        // rebinds, and the server's dad entry must move to FREE.
        waitFor(() -> content.getChildCount() > 1);
        tapText(family, string(R.string.yes));
        waitFor(() -> FREE.equals(relative(string(R.string.dad)).get("macId").getAsString()));
    }

    /**
     * Starts from device management for the relative on a1b2c3d4e5f6; the change-device row opens
     * AddDeviceActivity with changeBind set.
     */
    @Test
    public void deviceManagementRebindsARelativesDevice() throws Exception {
        loggedIn();
        String careCode = careCode("a1b2c3d4e5f6");
        DeviceManageActivity manage = open(DeviceManageActivity.class,
                new Intent().putExtra("careCode", careCode).putExtra("deviceId", "a1b2c3d4e5f6"));
        manage.findViewById(R.id.rl_device_change).performClick();
        Intent rebind = shadowOf(manage).getNextStartedActivity();
        assertTrue(rebind.getBooleanExtra("changeBind", false));
        AddDeviceActivity add = open(AddDeviceActivity.class, rebind);
        // With no camera grant yet, tv_next requests the permission instead of scanning.
        add.findViewById(R.id.tv_next).performClick();
        assertNotNull(shadowOf(add).getLastRequestedPermission());
        grantCamera();
        // Delivers the grant by hand with request code 0x0110 and result 0, which is
        // PERMISSION_GRANTED, so the screen goes on to start the scan carrying careCode.
        add.onRequestPermissionsResult(0x0110, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        Intent scan = shadowOf(add).getNextStartedActivity();
        assertEquals(careCode, scan.getStringExtra("careCode"));
        CaptureActivity capture = open(CaptureActivity.class, scan);
        // Scanning FREE on the rebind path moves the same relative onto FREE; careUserCode stays
        // the one from before.
        capture.handleDecode(new Result(FREE, null, null, BarcodeFormat.QR_CODE), null);
        waitFor(() -> FREE.equals(relative("Dad").get("macId").getAsString()));
        assertEquals(careCode, relative("Dad").get("careUserCode").getAsString());
    }

    /** The phone on the 2.4 GHz network "home-net", as the device's provisioning needs. */
    private static void onHomeNetwork() throws Exception {
        Context app = MyApplication.getInstance();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration holds the SSID in double quotes, unlike the bare name given to
        // WifiInfo below.
        config.SSID = "\"home-net\"";
        // The id addNetwork returns is set on the connection info, so the current connection
        // matches this saved network.
        int networkId = wifiManager.addNetwork(config);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home-net");
        shadowOf(info).setBSSID("a0:b1:c2:d3:e4:f5");
        shadowOf(info).setNetworkId(networkId);
        // 2437 MHz lies in the 2.4 GHz band, so the screen accepts this network.
        shadowOf(info).setFrequency(2437);
        // The phone's address is loopback, the same host the DeviceStandIn listens on, and the
        // phoneIp assertion expects it.
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifiManager).setConnectionInfo(info);
        // Marks Wi-Fi as the active, connected network, which the Wi-Fi screen checks along with
        // the connection info.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Grants fine location so the screen can read the BSSID; the next test leaves it out and gets
     * a zero BSSID instead.
     */
    @Test
    public void wifiProvisioningSendsTheNetworkToTheDeviceAndTellsTheServer() throws Exception {
        loggedIn();
        onHomeNetwork();
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DeviceStandIn device = new DeviceStandIn("127.0.0.1", FREE);
        // The DeviceStandIn receives the provisioning data for FREE and is closed in finally even
        // when an assertion fails.
        device.start();
        try {
            WifiInterActivity intro = open(WifiInterActivity.class, new Intent().putExtra("deviceId", FREE));
            intro.findViewById(R.id.btn_wifiinter_next).performClick();
            WifiMainActivity main = open(WifiMainActivity.class, shadowOf(intro).getNextStartedActivity());
            assertEquals("home-net", ((TextView) main.findViewById(R.id.edit_wifi)).getText().toString());
            ((EditText) main.findViewById(R.id.edit_wifipassword)).setText("secret-12");
            // Turns password saving on, which is why the stored Wi-Fi password is checked after
            // completion.
            main.findViewById(R.id.layout_savepassword).performClick();
            main.findViewById(R.id.btn_wifiinter_next).performClick();
            // The success dialog, found by its complete button, shows once the DeviceStandIn has
            // taken the settings.
            waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_settingsuccess_complete) != null);
            assertEquals("home-net", device.ssid());
            assertEquals("secret-12", device.password());
            assertEquals("a0:b1:c2:d3:e4:f5", device.bssid());
            assertEquals("127.0.0.1", device.phoneIp());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_settingsuccess_complete).performClick();
            // Completing goes home, and the server has marked the device's Wi-Fi status "Y".
            waitForStart(main, HomeActivity.class);
            assertEquals("Y", api.device(FREE).get("wifiStatus").getAsString());
            assertEquals("secret-12", MyApplication.getInstance().getDaoSession().getWiFiInfoTableDao().loadAll().get(0).getWifipassword());

            // next time the saved password is filled in
            WifiMainActivity again = open(WifiMainActivity.class, new Intent().putExtra("deviceid", FREE));
            assertEquals("secret-12", ((EditText) again.findViewById(R.id.edit_wifipassword)).getText().toString());
        } finally {
            device.close();
        }
    }

    /**
     * No location grant here, so the BSSID goes out as all zeros while the SSID is still sent.
     */
    @Test
    public void withoutLocationTheNetworkIsSentWithAnUnknownBssid() throws Exception {
        loggedIn();
        onHomeNetwork();
        DeviceStandIn device = new DeviceStandIn("127.0.0.1", FREE);
        device.start();
        try {
            WifiMainActivity main = open(WifiMainActivity.class, new Intent().putExtra("deviceid", FREE));
            ((EditText) main.findViewById(R.id.edit_wifipassword)).setText("secret-12");
            main.findViewById(R.id.btn_wifiinter_next).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_settingsuccess_complete) != null);
            assertEquals("home-net", device.ssid());
            assertEquals("00:00:00:00:00:00", device.bssid());
        } finally {
            device.close();
        }
    }

    /**
     * Each round opens a fresh screen; on each, the first tap on the eye switches the field to
     * visible-password text.
     */
    @Test
    public void theWifiPasswordShowsAsTextOnTheFirstTapOfEachVisit() throws Exception {
        loggedIn();
        for (int visit = 0; visit < 2; visit++) {
            WifiMainActivity main = open(WifiMainActivity.class, new Intent());
            main.findViewById(R.id.iv_wifipasswordshow).performClick();
            assertEquals(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                    ((EditText) main.findViewById(R.id.edit_wifipassword)).getInputType());
        }
    }

    /**
     * 5180 MHz lies in the 5 GHz band; the screen shows the text_5g notice and disables the next
     * button.
     */
    @Test
    public void fiveGigahertzNetworksAndLongPasswordsAreRefused() throws Exception {
        loggedIn();
        Context app = MyApplication.getInstance();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setFrequency(5180);
        shadowOf(wifiManager).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiMainActivity main = open(WifiMainActivity.class, new Intent());
        assertEquals(string(R.string.text_5g), ((TextView) main.findViewById(R.id.tv_toastwifitype)).getText().toString());
        assertFalse(main.findViewById(R.id.btn_wifiinter_next).isEnabled());
        ((EditText) main.findViewById(R.id.edit_wifipassword)).setText("123456789012345678901");
        main.findViewById(R.id.btn_wifiinter_next).performClick();
        assertEquals(string(R.string.wifisetting_passwordtolong), ShadowToast.getTextOfLatestToast());
    }
}
