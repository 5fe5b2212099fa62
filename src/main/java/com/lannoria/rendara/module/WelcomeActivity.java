/*
 * Routes the launch without a layout of its own, through IntentUtils.startActivityAndFinish in
 * every branch. When the guide flag is missing or false it opens the guide. Otherwise it opens
 * Home if UserManager holds a user, and the landing screen if not.
 */
package com.lannoria.rendara.module;

import android.os.Bundle;

import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.config.Constants;
import com.lannoria.rendara.http.UserManager;
import com.lannoria.rendara.module.activity.FirstActivity;
import com.lannoria.rendara.module.activity.GuideActivity;
import com.lannoria.rendara.module.activity.HomeActivity;
import com.lannoria.rendara.utils.IntentUtils;
import com.lannoria.rendara.utils.UtilSharedPreference;

/**
 * The launcher: the guide on a first start, Home for a stored user, else the landing screen.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guide check comes first, so a stored user still sees the guide while the flag is
        // false.
        if (!UtilSharedPreference.getBooleanValue(this, Constants.GUIDE_KEY, false)) {
            IntentUtils.startActivityAndFinish(this, GuideActivity.class);
        } else if (UserManager.getInstance(this).getUserDto() != null) {
            IntentUtils.startActivityAndFinish(this, HomeActivity.class);
        } else {
            IntentUtils.startActivityAndFinish(this, FirstActivity.class);
        }
    }
}
