/*
 * Shorthands that open a screen by its class, with optional extras, for a result, or while closing
 * the current screen.
 */
package com.lannoria.rendara.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class IntentUtils {

    public static void finish(Activity activity) {
        activity.finish();
    }

    /**
     * Hands the intent back with the result code, then closes the screen.
     */
    public static void finish(Activity activity, Intent intent, int resultCode) {
        // The result has to be set before finish, because the caller receives whatever was set at
        // the moment this screen closes.
        activity.setResult(resultCode, intent);
        activity.finish();
    }

    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void startActivityAndFinish(Activity activity, Class<?> cls) {
        // The new screen is started first and this one then finishes, so back navigation from the
        // new screen skips this one.
        startActivity(activity, cls);
        activity.finish();
    }

    public static void startActivityAndFinish(Activity activity, Class<?> cls, Bundle bundle) {
        startActivity(activity, cls, bundle);
        activity.finish();
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    /**
     * The request code comes back to this activity's onActivityResult together with the result
     * that the started screen sets, for example through finish(activity, intent, resultCode).
     */
    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }
}
