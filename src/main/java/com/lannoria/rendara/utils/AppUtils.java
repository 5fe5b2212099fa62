/*
 * Hands a package archive file to whatever activity views that MIME type, usually the system
 * installer. The new-task flag is set so that any Context can start it, not only an Activity.
 */
package com.lannoria.rendara.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class AppUtils {

    /**
     * Hands the package archive to the system installer.
     */
    public static void installApp(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
