/*
 * Keeps the Application passed to init and uses it for app-wide helpers: building request header
 * maps, showing toasts for numeric error codes, sending broadcasts with fixed action strings and
 * reading the locale country, plus a clock formatter that needs no context. init must run first,
 * because every helper except convert reads the static context field and throws a
 * NullPointerException while it is still null.
 */
package com.lannoria.rendara.utils;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.rendara.greendao.UserTable;
import com.lannoria.rendara.R;
import com.lannoria.rendara.http.UserManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ConditionsUtils {
    private static Application context;
    /**
     * Sent unchanged as the appType header on every request map.
     */
    private static String appType = "ANDROID";
    /**
     * Overwritten by each getHeader call, so it holds the user that the most recent call saw,
     * which may be null.
     */
    private static UserTable userDto = null;

    public static void init(Application app) {
        context = app;
    }

    /**
     * 获取上下文
     */
    public static Application getContext() {
        return context;
    }

    /**
     * 数据请求检查-获取头数据
     */
    public static Map<String, String> getHeader() {
        Map<String, String> map = new HashMap<String, String>();

        String country = ToolsUtils.getCountry(context);
        // Chooses appLang from the country: CN gives zh-CN, TW or HK give zh-hans-cn, and every
        // other country, JP included, gives en-US.
        String languages;
        if (country.equals("CN")) {
            languages = "zh-CN";
        } else if (country.equals("TW") || country.equals("HK")) {
            languages = "zh-hans-cn";
        } else if (country.equals("JP")) {
            languages = "en-US";
        } else {
            languages = "en-US";
        }

        String appVersion = ToolsUtils.getVersion(context);
        String sysVersion = Build.VERSION.RELEASE;
        // Derived from the current millisecond clock combined with ToolsUtils.getRandomNum, then
        // turned into a string.
        String randomNum = String.valueOf(System.currentTimeMillis() + ToolsUtils.getRandomNum());
        userDto = UserManager.getInstance(context).getUserDto();

        map.put("appLang", languages);
        map.put("appType", appType);
        map.put("appVersion", appVersion);
        map.put("sysVersion", sysVersion);
        map.put("randomNum", randomNum);
        // The userCode and userToken headers are added only when UserManager returns a user;
        // otherwise the map carries just the five base headers.
        if (userDto != null) {
            map.put("userCode", userDto.getUserCode());
            map.put("userToken", userDto.getUserToken());
        }
        return map;
    }

    public static String convert() {
        Date date = new Date(System.currentTimeMillis());//获取当前时间
        String strs = "";
        try {
            // Uses the default locale and time zone; if formatting throws, the trace is printed
            // and strs keeps its initial value.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            strs = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strs;
    }

    /**
     * 通用异常处理
     *
     * @param msg 异常码
     */
    public static void showErrorMsg(int msg) {
        // Codes 1 to 6 and 8 toast a localized string; code 7 only logs through Logger, which
        // writes nothing at its current level; any other code does nothing.
        switch (msg) {
            case 1:
                ToastUtils.showMessage(context, context.getString(R.string.system_error));
                break;
            case 2:
                ToastUtils.showMessage(context, context.getString(R.string.fail));
                break;
            case 3:
                ToastUtils.showMessage(context, context.getString(R.string.login_error));
                break;
            case 4:
                ToastUtils.showMessage(context, context.getString(R.string.no_token));
                break;
            case 5:
                ToastUtils.showMessage(context, context.getString(R.string.token_error));
                break;
            case 6:
                ToastUtils.showMessage(context, context.getString(R.string.param_error));
                break;
            case 7:
                Logger.e("okhttp", "提交的数据已存在");
                break;
            case 8:
                ToastUtils.showMessage(context, context.getString(R.string.head_comp));
                break;
            default:
                break;
        }
    }

    public static void logoutAlertDialog() {
        // This method and the next three only send a broadcast with a fixed action string;
        // receivers registered for that action decide what happens.
        Intent inte = new Intent("logout");
        context.sendBroadcast(inte);
    }

    public static void logoutDialog() {
        Intent inte = new Intent("relogin");
        context.sendBroadcast(inte);
    }

    public static void showDialog() {
        Intent inte = new Intent("show_dialog");
        context.sendBroadcast(inte);
    }

    public static void dismissDialog() {
        Intent inte = new Intent("dismiss_dialog");
        context.sendBroadcast(inte);
    }

    public static String getLanguages() {
        // Returns the country part of the configuration locale, for example "CN" for zh_CN, not
        // the language part.
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getCountry();
        return language;
    }
}
