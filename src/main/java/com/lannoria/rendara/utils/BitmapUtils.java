/*
 * Keeps avatar bitmaps as PNG files in an "avatars" folder inside the app's private files
 * directory, and also offers round cropping and PNG byte conversion. getLocalBitmap looks a file
 * up under getImgKey(key). saveMyBitmap writes under the name exactly as given, so a saved file is
 * found later only when that name equals the converted key.
 */
package com.lannoria.rendara.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lannoria.rendara.base.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The local avatar cache: images kept under a file name made from their key.
 */
public class BitmapUtils {

    private static File cacheDir() {
        File dir = new File(MyApplication.getInstance().getFilesDir(), "avatars");
        // The folder is created on every access so that reads and writes never meet a missing
        // directory; mkdirs does nothing when the folder already exists.
        dir.mkdirs();
        return dir;
    }

    /**
     * The cache file name of a key.
     */
    public static String getImgKey(String key) {
        // Each character other than a letter, digit, dot, underscore or hyphen becomes an
        // underscore, so "a b/c" becomes "a_b_c".
        return key == null ? null : key.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public static Bitmap getLocalBitmap(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        File file = new File(cacheDir(), getImgKey(key));
        // Returns null when no file exists and also when BitmapFactory cannot decode the file.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public static void saveMyBitmap(String name, Bitmap bitmap) {
        if (name == null || name.isEmpty() || bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(cacheDir(), name))) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.e("BitmapUtils", "save failed: " + e.getMessage());
        }
    }

    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        return DpToPxUtils.toRoundBitmap(bitmap);
    }

    public static byte[] convertBitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
