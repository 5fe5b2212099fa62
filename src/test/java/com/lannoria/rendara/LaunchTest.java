/*
 * Runs the app's first screens as Robolectric activities and checks where each one sends the user.
 * The launcher test builds its state step by step: no guide flag, then the flag saved, then a
 * stored user. The guide and landing tests click views, then read the saved preference or the next
 * started intent.
 */
package com.lannoria.rendara;

import android.support.v4.view.ViewPager;

import com.lannoria.rendara.base.MyApplication;
import com.lannoria.rendara.config.Constants;
import com.lannoria.rendara.module.WelcomeActivity;
import com.lannoria.rendara.module.activity.FirstActivity;
import com.lannoria.rendara.module.activity.GuideActivity;
import com.lannoria.rendara.module.activity.HomeActivity;
import com.lannoria.rendara.module.login.InputPhoneActivity;
import com.lannoria.rendara.module.login.LoginActivity;
import com.lannoria.rendara.utils.UtilSharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3: the launcher's routes, the guide, the landing screen. */
public class LaunchTest extends AppTest {

    /**
     * Opens a fresh WelcomeActivity on each call, so every route check sees the state as it is at
     * that moment, and returns what next() gives for it.
     */
    private String launch() {
        return next(open(WelcomeActivity.class, null));
    }

    @Test
    public void launcherRoutesByGuideFlagAndStoredUser() throws Exception {
        // The three checks must stay in this order, because the flag and the user are added after
        // it and each later expectation relies on the earlier step's state.
        assertEquals(GuideActivity.class.getName(), launch());
        UtilSharedPreference.saveBoolean(MyApplication.getInstance(), Constants.GUIDE_KEY, true);
        assertEquals(FirstActivity.class.getName(), launch());
        loggedIn();
        assertEquals(HomeActivity.class.getName(), launch());
    }

    @Test
    public void guideLastPageSavesTheFlagAndMovesOn() {
        GuideActivity guide = open(GuideActivity.class, null);
        ViewPager pager = guide.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // The adapter holds four pages, so index 3 is the last one; the finish view tv_ty is
        // expected to be visible only once the pager is there.
        pager.setCurrentItem(3);
        assertTrue(guide.findViewById(R.id.tv_ty).isShown());
        guide.findViewById(R.id.tv_ty).performClick();
        assertTrue(UtilSharedPreference.getBooleanValue(guide, Constants.GUIDE_KEY, false));
        assertEquals(FirstActivity.class.getName(), next(guide));
        // Checked after the click and the started intent, so the guide is expected to close itself
        // once it has moved on to the landing screen.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void landingOpensLoginAndRegistration() {
        FirstActivity first = open(FirstActivity.class, null);
        first.findViewById(R.id.tv_login).performClick();
        assertEquals(LoginActivity.class.getName(), next(first));
        first.findViewById(R.id.tv_register).performClick();
        // next() already took the login intent, so this is the registration one; it is read whole
        // because its isRegister extra is checked too.
        Intent register = shadowOf(first).getNextStartedActivity();
        assertEquals(InputPhoneActivity.class.getName(), register.getComponent().getClassName());
        assertTrue(register.getBooleanExtra("isRegister", false));
    }
}
