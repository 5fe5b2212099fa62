/*
 * Walks the log-in, country picker, registration, password reset, SMS code, legal pages and forced
 * sign-out screens by typing into fields and clicking views. It checks the toasts, results,
 * started intents and stored UserTable row each step leaves. Checks made before the server is
 * asked read the latest toast at once. Steps that wait on a server answer use waitForToast or
 * waitForStart instead. phoneAndCode chains the phone and code screens and hands the next intent
 * to the registration and reset tests.
 */
package com.lannoria.rendara;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannoria.rendara.base.MyApplication;
import com.lannoria.rendara.module.activity.HomeActivity;
import com.lannoria.rendara.module.device.AddDeviceActivity;
import com.lannoria.rendara.module.login.CheckCodeAcitivity;
import com.lannoria.rendara.module.login.CountryListActivity;
import com.lannoria.rendara.module.login.InputPhoneActivity;
import com.lannoria.rendara.module.login.LoginActivity;
import com.lannoria.rendara.module.login.NickNameActivity;
import com.lannoria.rendara.module.login.PrivacyActivity;
import com.lannoria.rendara.module.login.SetPasswordActivity;
import com.lannoria.rendara.module.login.StatementActivity;
import com.lannoria.rendara.utils.CheckUtils;
import com.lannoria.rendara.view.adapter.SortAdapter;
import com.rendara.greendao.UserTable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4-9 and the forced end of a session. */
public class LoginTest extends AppTest {

    /**
     * Casts without checking, so the id must belong to an EditText in the given activity's layout.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static UserTable storedUser() {
        // greenDAO's unique() gives null when no user row exists and throws when there are
        // several, so the checks that use it expect exactly one stored user.
        return MyApplication.getInstance().getDaoSession().getUserTableDao().queryBuilder().unique();
    }

    @Test
    public void logInGoesHomeForAUserWithADevice() {
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.tv_login).performClick();
        // Local checks come first: an empty phone field and then an empty password field each give
        // a toast right away, before any request is sent.
        assertEquals(string(R.string.phone_not_null), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, "13800138000");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(string(R.string.pwd_not_null), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_password, "wrong1");
        login.findViewById(R.id.tv_login).performClick();
        // The wrong password is refused by the server, so this toast arrives later and has to be
        // waited for rather than read at once.
        waitForToast(string(R.string.login_error));
        type(login, R.id.et_password, "sleep123");
        login.findViewById(R.id.tv_login).performClick();
        waitForStart(login, HomeActivity.class);
        // The user's name comes from the stored row after a successful log-in, not from anything
        // typed, so "Lin" shows what the log-in wrote into the table.
        assertEquals("Lin", storedUser().getUserName());
    }

    @Test
    public void countryCodeIsPickedFromTheSortedList() {
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.tv_country).performClick();
        // The picker is started for a result; the same intent is kept so the result can be handed
        // back to the log-in screen later.
        Intent pick = shadowOf(login).getNextStartedActivity();
        CountryListActivity countries = open(CountryListActivity.class, pick);
        ListView list = countries.findViewById(R.id.lv_country);
        // The list fills in the background, so the test waits for all 8 countries before checking
        // their order.
        waitFor(() -> list.getAdapter().getCount() == 8);
        assertEquals("Australia", name(list, 0));
        // In the sorted list the first 'J' entry sits at position 4, and no entry starts with 'B',
        // so the section lookup gives -1.
        assertEquals(4, ((SortAdapter) list.getAdapter()).getPositionForSection('J'));
        assertEquals(-1, ((SortAdapter) list.getAdapter()).getPositionForSection('B'));
        list.performItemClick(null, 3, 3);
        // Picking row 3 closes the picker with result code 2456 and the code "852"; fed back
        // through receiveResult, the log-in screen shows it with a leading plus, "+852".
        assertEquals(2456, shadowOf(countries).getResultCode());
        Intent result = shadowOf(countries).getResultIntent();
        assertEquals("852", result.getStringExtra("countryCode"));
        shadowOf(login).receiveResult(pick, 2456, result);
        assertEquals("+852", ((TextView) login.findViewById(R.id.tv_country)).getText().toString());
    }

    @Test
    public void aRefusedCountryListEndsTheLoadingDialog() throws Exception {
        // Replaces the answer for /common/country with a refused returnCode. The private
        // loadingDialog is then read by reflection, because the check is that the dialog closes
        // even when the load fails.
        cut("/common/country", "", "{\"returnCode\":\"1\"}", false);
        CountryListActivity countries = open(CountryListActivity.class, null);
        java.lang.reflect.Field dialog = CountryListActivity.class.getDeclaredField("loadingDialog");
        dialog.setAccessible(true);
        waitFor(() -> !((android.app.Dialog) dialog.get(countries)).isShowing());
    }

    private static String name(ListView list, int position) {
        // Each row's item is a CountryBean.MesssageBodyBean, and its English name is what the sort
        // order is checked against.
        return ((com.lannoria.rendara.bean.CountryBean.MesssageBodyBean) list.getAdapter().getItem(position)).getCodeEnValue();
    }

    /** Phone, SMS code, then the next screen's intent. */
    private Intent phoneAndCode(boolean register, String phone) {
        // The isRegister extra decides the branch: true leads from the code screen to
        // NickNameActivity, false to SetPasswordActivity.
        Intent start = new Intent().putExtra("isRegister", register);
        InputPhoneActivity input = open(InputPhoneActivity.class, start);
        type(input, R.id.et_phone, phone);
        // The clear button iv_delete is expected to appear once the field holds text; the same
        // check is repeated on the code screen.
        assertTrue(input.findViewById(R.id.iv_delete).isShown());
        input.findViewById(R.id.tv_next).performClick();
        CheckCodeAcitivity check = open(CheckCodeAcitivity.class, waitForStart(input, CheckCodeAcitivity.class));
        // Types the code the api reports for country 86 and this phone, so the server accepts it.
        type(check, R.id.et_code, api.smsCode("86", phone));
        assertTrue(check.findViewById(R.id.iv_delete).isShown());
        check.findViewById(R.id.tv_next).performClick();
        // The intent is returned unopened, so each caller opens the screen its own branch needs.
        return waitForStart(check, register ? NickNameActivity.class : SetPasswordActivity.class);
    }

    @Test
    public void registrationEndsLoggedInOnAddDevice() {
        // A new number goes phone, code, nickname, password, and lands on AddDeviceActivity with
        // isSkip set. The stored row then carries the chosen nickname "Ann".
        NickNameActivity nick = open(NickNameActivity.class, phoneAndCode(true, "13900001111"));
        type(nick, R.id.et_nick, "Ann");
        nick.findViewById(R.id.tv_next).performClick();
        SetPasswordActivity password = open(SetPasswordActivity.class, shadowOf(nick).getNextStartedActivity());
        type(password, R.id.et_password, "abc123");
        password.findViewById(R.id.tv_next).performClick();
        Intent addDevice = waitForStart(password, AddDeviceActivity.class);
        assertTrue(addDevice.getBooleanExtra("isSkip", false));
        assertEquals("Ann", storedUser().getUserName());
    }

    @Test
    public void forgottenPasswordIsReplacedAndTheUserLoggedIn() throws Exception {
        // The reset path ends on HomeActivity with a token stored. Logging in again with
        // "newpass1" shows the server now takes the new password.
        SetPasswordActivity password = open(SetPasswordActivity.class, phoneAndCode(false, "13800138000"));
        type(password, R.id.et_password, "newpass1");
        password.findViewById(R.id.tv_next).performClick();
        waitForStart(password, HomeActivity.class);
        assertNotNull(storedUser().getUserToken());
        loggedIn("13800138000", "newpass1");
    }

    @Test
    public void codeCanBeSentAgainAfterSixtySeconds() {
        Intent intent = new Intent().putExtra("isRegister", true).putExtra("phoneNumber", "13900002222").putExtra("countryCode", "86");
        CheckCodeAcitivity check = open(CheckCodeAcitivity.class, intent);
        TextView again = check.findViewById(R.id.tv_again);
        // The main looper's clock is advanced by hand: at 59 seconds the resend link is still
        // hidden, and one more second shows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(again.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(again.isShown());
        again.performClick();
        // Tapping resend asks for a new code, and the link hides again, so the 60-second wait
        // starts over.
        waitForToast(string(R.string.sendsms_succ));
        assertNotNull(api.smsCode("86", "13900002222"));
        assertFalse(again.isShown());
    }

    @Test
    public void privacyAndStatementLoadTheMenuPages() throws Exception {
        // on a first start, before any menu is cached, the pages the app holds
        PrivacyActivity first = open(PrivacyActivity.class, null);
        // Before any log-in no help menu is stored, so both screens load the /legal pages.
        assertEquals(api.base() + "/legal/seclusion.html", shadowOf((WebView) first.findViewById(R.id.web_view)).getLastLoadedUrl());
        StatementActivity firstStatement = open(StatementActivity.class, null);
        assertEquals(api.base() + "/legal/disclaimer.html", shadowOf((WebView) firstStatement.findViewById(R.id.web_view)).getLastLoadedUrl());
        loggedIn();
        open(HomeActivity.class, null);
        // Opening Home after log-in is expected to fill the help menu table with 8 rows. From then
        // on both screens load the /pages addresses.
        waitFor(() -> MyApplication.getInstance().getDaoSession().getHelpMenuTableDao().count() == 8);
        PrivacyActivity privacy = open(PrivacyActivity.class, null);
        assertEquals(api.base() + "/pages/privacy.html", shadowOf((WebView) privacy.findViewById(R.id.web_view)).getLastLoadedUrl());
        StatementActivity statement = open(StatementActivity.class, null);
        assertEquals(api.base() + "/pages/statement.html", shadowOf((WebView) statement.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void aNewerLoginElsewhereEndsThisSession() throws Exception {
        loggedIn();
        // The same account logs in elsewhere before Home opens, so Home's requests meet an ended
        // session and show the login_other dialog.
        api.loginElsewhere("86", "13800138000");
        HomeActivity home = open(HomeActivity.class, null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.login_other), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work posted by the button before the table and the next screen are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MyApplication.getInstance().getDaoSession().getUserTableDao().count());
        assertEquals(LoginActivity.class.getName(), next(home));
    }

    // ---- the rules these jobs rest on

    @Test
    public void passwordRuleWantsSixToTwentyCharactersMixingLettersAndDigits() {
        Intent intent = new Intent().putExtra("isRegister", false).putExtra("phoneNumber", "13800138000").putExtra("countryCode", "86");
        SetPasswordActivity password = open(SetPasswordActivity.class, intent);
        // Four refusals: letters only (7), digits only (7), too short (4), and too long, at 21
        // characters against a limit of 20. Each gives pwd_not_ok, and the password is used as the
        // assert message so a failure names it.
        for (String refused : new String[]{"abcdefg", "1234567", "ab12", "abcdefghij1234567890x"}) {
            type(password, R.id.et_password, refused);
            password.findViewById(R.id.tv_next).performClick();
            assertEquals(refused, string(R.string.pwd_not_ok), ShadowToast.getTextOfLatestToast());
        }
        // accepted, but this phone's SMS code was never checked: the server refuses the reset
        type(password, R.id.et_password, "abc123");
        password.findViewById(R.id.tv_next).performClick();
        // The intent was built by hand, so no code was checked for this phone; the server refuses
        // the change and update_pwd_fail shows.
        waitForToast(string(R.string.update_pwd_fail));
    }

    @Test
    public void nicknameCheckRefusesEmptyAndOddNames() {
        MyApplication app = MyApplication.getInstance();
        // A name of only spaces counts as empty and gives enter_name; "<script>" fails the
        // character rule and gives nickname_invalid.
        assertFalse(CheckUtils.verifyNickname(app, "  "));
        assertEquals(string(R.string.enter_name), ShadowToast.getTextOfLatestToast());
        assertFalse(CheckUtils.verifyNickname(app, "<script>"));
        assertEquals(string(R.string.nickname_invalid), ShadowToast.getTextOfLatestToast());
        // Spaces, a hyphen and an apostrophe are allowed, and so are Han characters.
        assertTrue(CheckUtils.verifyNickname(app, "Ann-Marie O'Neil"));
        assertTrue(CheckUtils.verifyNickname(app, "爸爸"));
    }

    @Test
    public void phoneScreenActsOnTheServersCodes() {
        InputPhoneActivity register = open(InputPhoneActivity.class, new Intent().putExtra("isRegister", true));
        type(register, R.id.et_phone, "13800138000");
        register.findViewById(R.id.tv_next).performClick();
        // When registering, a number that already has an account gives phone_reged, and the
        // two-digit number "12" gives sendsms_fail.
        waitForToast(string(R.string.phone_reged));
        type(register, R.id.et_phone, "12");
        register.findViewById(R.id.tv_next).performClick();
        waitForToast(string(R.string.sendsms_fail));

        InputPhoneActivity reset = open(InputPhoneActivity.class, new Intent().putExtra("isRegister", false));
        type(reset, R.id.et_phone, "13700000000");
        reset.findViewById(R.id.tv_next).performClick();
        // For a reset the rule is reversed: an unknown number gives phone_notreged, and a known
        // one moves on to the code screen.
        waitForToast(string(R.string.phone_notreged));
        type(reset, R.id.et_phone, "13800138000");
        reset.findViewById(R.id.tv_next).performClick();
        waitForStart(reset, CheckCodeAcitivity.class);
        // The same screen is tapped a second time after the code screen has started, and
        // sendsms_exit is expected.
        reset.findViewById(R.id.tv_next).performClick();
        waitForToast(string(R.string.sendsms_exit));
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        Intent intent = new Intent().putExtra("isRegister", true).putExtra("phoneNumber", "13900003333").putExtra("countryCode", "86");
        CheckCodeAcitivity check = open(CheckCodeAcitivity.class, intent);
        check.findViewById(R.id.tv_next).performClick();
        // An empty code is refused locally at once; a wrong code is only refused after the server
        // answers, so that toast is waited for.
        assertEquals(string(R.string.code_not_null), ShadowToast.getTextOfLatestToast());
        type(check, R.id.et_code, "000000x");
        check.findViewById(R.id.tv_next).performClick();
        waitForToast(string(R.string.smscode_error));
    }
}
