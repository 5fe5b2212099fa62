/*
 * Lists image file paths from the media store, newest modified first, in a three-column grid.
 * Tapping one highlights it and copies the file into the app cache. The copy's absolute path then
 * goes back as extra path with RESULT_OK. The adapter and the click handler share one list, so a
 * clicked position indexes straight into imagePaths.
 */
package com.lannoria.rendara.module.device;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.utils.IntentUtils;
import com.lannoria.rendara.utils.ToastUtils;
import com.lannoria.rendara.view.OnItemClickListener;
import com.lannoria.rendara.view.adapter.PhotoAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's pictures; choosing one hands back, as extra "path", a copy the caller may delete.
 */
public class PhotoActivity extends BaseActivity {
    /**
     * Filled once by loadImages and handed to the adapter; the click handler reads it by adapter
     * position.
     */
    private final List<String> imagePaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.photo_album);
        findViewById(R.id.iv_break).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.finish(PhotoActivity.this);
            }
        });
        // Runs before the adapter is built, so the grid starts with every path.
        loadImages();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        final PhotoAdapter adapter = new PhotoAdapter(imagePaths);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Object object, int position) {
                adapter.selectPosition(position);
                choose(imagePaths.get(position));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void loadImages() {
        // Only the DATA column is requested, so column 0 is the file path; try-with-resources
        // closes the cursor and tolerates a null one.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                imagePaths.add(cursor.getString(0));
            }
        } catch (SecurityException e) {
            ToastUtils.showMessage(this, getString(R.string.use_no));
        }
    }

    private void choose(String path) {
        // The copy always gets a .jpg name stamped with the current milliseconds, whatever the
        // source format.
        File copy = new File(getCacheDir(), "scan_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // On a read or write failure the screen stays open with no result, so another picture
            // can be chosen.
            ToastUtils.showMessage(this, getString(R.string.qr_scan_no));
            return;
        }
        IntentUtils.finish(this, new Intent().putExtra("path", copy.getAbsolutePath()), RESULT_OK);
    }
}
