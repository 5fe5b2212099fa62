/*
 * Shared base for the app's screens: on creation each instance joins the ActManager list, reads
 * the current user, prepares a loading dialog and registers a receiver for app-wide broadcasts.
 * The receiver handles four actions: "logout" and "relogin" show a confirmation whose button
 * clears the stored user and returns to login, while "show_dialog" and "dismiss_dialog" toggle the
 * loading dialog. onDestroy undoes the registration and dismisses both dialogs. It also hands out
 * greenDAO DAOs from the application's session and reports resume and pause to Umeng analytics.
 */
package com.lannoria.rendara.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.rendara.greendao.UserTable;
import com.rendara.greendao.UserTableDao;
import com.rendara.greendao.WiFiInfoTableDao;
import com.lannoria.rendara.R;
import com.lannoria.rendara.config.BroadcastConfig;
import com.lannoria.rendara.http.UserManager;
import com.lannoria.rendara.module.login.LoginActivity;
import com.lannoria.rendara.utils.ActManager;
import com.lannoria.rendara.utils.DialogUtils;
import com.lannoria.rendara.utils.IntentUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {

    /**
     * Holds this instance so the anonymous receiver and click listeners, where this means the
     * inner object, can pass the activity to helpers.
     */
    private Activity activity;
    /**
     * Read once in onCreate from UserManager; this class never refreshes it.
     */
    public UserTable userDto;
    private AlertDialog alertDialog = null;
    private Dialog loadingDialog = null;

    private Handler mHandler = new Handler() {
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracked by ActManager so finishAllActivity in the logout confirmations can close it;
        // onDestroy calls finishActivity for the same instance.
        ActManager.getAppManager().addActivity(this);
        activity = BaseActivity.this;
        userDto = UserManager.getInstance(this).getUserDto();
        loadingDialog = DialogUtils.getLoadingDialog(BaseActivity.this,getString(R.string.loading));
        //动态注册广播
        registerReceiver(baseReceiver, BroadcastConfig.getfilter());
    }


    /**
     * Each instance registers its own copy, so one broadcast reaches every activity that has run
     * onCreate and not yet onDestroy.
     */
    BroadcastReceiver baseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context contextR, Intent intent) {

            String action = intent.getAction();

            if (action.equals("logout")) {
                // Built for each broadcast, so a relogin after a logout shows its own message.
                if (alertDialog != null)
                    alertDialog.dismiss();
                alertDialog = logoutAlertDialog();
                alertDialog.show();
            } else if (action.equals("relogin")) {
                // Any open alert is dismissed before replacement, so this field keeps at most one
                // alert on screen per activity.
                if (alertDialog != null)
                    alertDialog.dismiss();
                alertDialog = logoutDialog();
                alertDialog.show();
            }else if ("show_dialog".equals(action)) {
                if (loadingDialog == null) {
                    loadingDialog = DialogUtils.getLoadingDialog(activity, getString(R.string.loading));
                }
                // The loading dialog is skipped only when the concrete class's simple name is the
                // string HomeActivity; every other subclass shows it.
                if (!activity.getClass().getSimpleName().equals("HomeActivity"))
                loadingDialog.show();
            } else if ("dismiss_dialog".equals(action)) {
                // Dismisses only when showing, so a dismiss_dialog broadcast with no dialog open
                // does nothing.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(baseReceiver);
        ActManager.getAppManager().finishActivity(this);
        // Both dialogs are dismissed before their fields are cleared so none stays attached to
        // this activity's window after it is destroyed.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    @Override
    public void onBackPressed() {
        IntentUtils.finish(activity);
    }

    private AlertDialog logoutAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.login_other))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            // Order: close the dialog, finish every tracked activity, delete all UserTable rows,
            // reset the UserManager singleton, then open LoginActivity from this activity.
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                ActManager.getAppManager().finishAllActivity();
                getUserTableDao().deleteAll();
                UserManager.getInstance(activity).setInstanceNull();
                IntentUtils.startActivity(activity, LoginActivity.class);
            }
        });
        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }

    /**
     * Same button behaviour as logoutAlertDialog; only the message (login_oldlogin instead of
     * login_other) differs.
     */
    private AlertDialog logoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.login_oldlogin))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        ActManager.getAppManager().finishAllActivity();
                        getUserTableDao().deleteAll();
                        UserManager.getInstance(activity).setInstanceNull();
                        IntentUtils.startActivity(activity, LoginActivity.class);
                    }
                });

        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }

    /**
     * 得到UserTableDao对象
     *
     * @return UserTableDao
     */
    public UserTableDao getUserTableDao() {
        // Requires the application object to be MyApplication; any other Application class makes
        // this cast throw ClassCastException.
        return ((MyApplication) getApplicationContext()).getDaoSession().getUserTableDao();
    }

    public WiFiInfoTableDao getWifiTableDao() {
        return ((MyApplication) getApplicationContext()).getDaoSession().getWiFiInfoTableDao();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so Umeng records each screen's visible period.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
