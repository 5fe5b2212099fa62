/*
 * Finds the external storage root and builds image folder paths and time-stamped image file names
 * from it. The two root lookups return the root as a string when storage is mounted and null
 * otherwise, and their result is meant to be passed into the path builders.
 */
package com.lannoria.rendara.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Calendar;

public class SDCardPath {

    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();//获取根目录
        }
        // Returns null whenever the state is anything other than MEDIA_MOUNTED, so callers must
        // check before building paths.
        return sdDir == null ? null : sdDir.toString();
    }


    // 判断扩展平平板或手机是否已经插入MicroSDCard
    public static String checkSDCard() {
        String sdcard = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        // 判断sd卡是否存在
        if (!sdCardExist) {
            // The same mounted check as getSDPath, but this one logs when storage is absent.
            Log.v("SQL", "SD card is not avaiable/writeable right now.");
        } else {
            sdcard = Environment.getExternalStorageDirectory().toString();
        }
        return sdcard;
    }

    /**
     * 获取图片存放路径
     */
    public static String getFilePath(String sdcard) {
        StringBuilder sb = new StringBuilder();
        sb.delete(0, sb.length());
        // StringBuilder appends a null root as the text "null", which would give "null/MyImages/",
        // so pass a non-null root.
        sb.append(sdcard);
        sb.append("/MyImages/");
        return sb.toString();
    }

    public static String getImgPath(String sdcard){
        StringBuilder sb = new StringBuilder();
        sb.delete(0, sb.length());
        sb.append(sdcard);
        sb.append("/MyImages_sl/");
        return sb.toString();
    }

    /**
     * 获取图片名字
     */
    public static String getImagePath(String filePath) {
        // The name depends only on the current time: getUploadImageName plus ".jpg".
        StringBuilder sb = new StringBuilder();
        sb.delete(0, sb.length());
        sb.append(getUploadImageName());
        sb.append(".jpg");
        return sb.toString();
    }

    /**
     * 获取当前系统时间 生成上传文件名字
     */
    public static String getUploadImageName(){
        Calendar c=Calendar.getInstance();
        // Zero-pads to four digits for the year and two digits for every other field; Calendar
        // months start at 0, hence the +1. Two calls within the same second return the same name.
        String str=String.format("IMG_%04d%02d%02d_%02d%02d%02d",
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DATE),
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND)
        );
        Log.i("info", "系统时间=" + str);
        return str;
    }

}
