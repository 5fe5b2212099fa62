/*
 * Builds untitled dialogs: a loading dialog that shows a message, and a picker that sends the
 * activity either to the gallery or to the camera. cropPhoto then asks for a square crop. The
 * picker and the crop both start activities for result, so the calling activity receives their
 * images in onActivityResult under the request codes kept in Constants. On the camera path the
 * target file is stored in the shared Constants.photoFile so that the result handler can read it
 * there.
 */
package com.lannoria.rendara.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lannoria.rendara.R;
import com.lannoria.rendara.config.Constants;

import java.io.File;

public class DialogUtils {

    public static Dialog getLoadingDialog(Context context, String message) {
        Dialog dialog = new Dialog(context, R.style.no_title);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        ((TextView) view.findViewById(R.id.tv_loading)).setText(message);
        dialog.setContentView(view);
        // Touches outside the dialog do not close it, so the loading state can only end when the
        // caller dismisses it or the user presses back.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Camera (into Constants.photoFile, request UPLOAD_CAMERA_IMAGE) or gallery (request
     * UPLOAD_LOCAL_IMAGE); the results come back to the activity.
     */
    public static Dialog getCameraOrImage(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.no_title);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_camera, null);
        dialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
        // Neither of the two choices dismisses the dialog; only the cancel row does that.
        view.findViewById(R.id.text_xcxz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                activity.startActivityForResult(intent, Constants.UPLOAD_LOCAL_IMAGE);
            }
        });
        view.findViewById(R.id.text_xjpz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getExternalCacheDir returns null when external storage is unavailable, so in
                // that case the photo goes to the internal cache instead.
                File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
                // Each tap makes a new file name. The file is kept in a static field because the
                // result arrives later, in a different callback, which must know where the camera
                // wrote the photo.
                Constants.photoFile = new File(dir, SDCardPath.getUploadImageName() + ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Constants.photoFile));
                activity.startActivityForResult(intent, Constants.UPLOAD_CAMERA_IMAGE);
            }
        });
        view.findViewById(R.id.text_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Square crop of the image; the result (request PHOTO_REQUEST_CUT) carries the bitmap in
     * extra "data".
     */
    public static void cropPhoto(Activity activity, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // An aspect of 1:1 fixes a square crop frame, and outputX and outputY scale the crop to
        // 200 by 200 pixels.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, Constants.PHOTO_REQUEST_CUT);
    }
}
