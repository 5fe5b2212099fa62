/*
 * Shared request codes, result codes and string keys used across screens, plus one mutable static
 * file slot.
 */
package com.lannoria.rendara.config;

import java.io.File;

public class Constants {

    public static final int UPLOAD_CAMERA_IMAGE = 2;

    /**
     * The only non-final field: a process-wide static that every caller shares, changed only by
     * assignment and lost when the process ends.
     */
    public static File photoFile = null;

    public static final int PHOTO_REQUEST_CUT = 3;

    public static final int UPLOAD_LOCAL_IMAGE = 4;

    public static final int REQUEST_EDIT_MYINFO = 5;

    public static final int RESULT_EDIT_MYINFO = 6;

    public static final int REQUEST_EDIT_RELATIVEINFO = 7;

    public static final int RESULT_EDIT_RELATIVEINFO = 8;

    /**
     * Every int code in this class has a distinct value (2 to 8, 272, 288, 2454, 2455, 2456),
     * which lets one result handler branch on them; new codes should stay unique.
     */
    public static final int REQUEST_SCAN_QRCODE = 2454;

    public static final String RESULT_QRCODE = "com.lannoria.rendara.qrcode";

    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 0x110;

    public static final int SELECT_IMG = 0x120;

    public static final int REQUEST_COUNTRY_CODE = 0x997;

    public static final int RESULT_COUNTRY_CODE = 0x998;


    //分组显示侧边栏
    public static final String FRIENDS_NAVIGATION = "friends_navigation";
    public static final String REAL_NAVIGATION = "real_navigation";
    public static final String TREND_NAVIGATION = "trend_navigation";
    public static final String DAIRY_NAVIGATION = "dairy_navigation";
    public static final String ABNORMAL_NAVIGATION = "abnormal_navigation";

    //sp 标识是否为引导页
    public static final String GUIDE_KEY = "guide_key";
    public static final String BANNER_IMG = "banner_img";

    //分组显示报告
    public static final String SEVEN_DAILY = "seven_daily";
    public static final String WEEK_DAILY = "week_daily";
    public static final String MONTH_DAILY = "month_daily";
}
