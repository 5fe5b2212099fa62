/*
 * Draws the scanner overlay from CameraManager's framing square: a translucent dark fill over
 * everything outside the square and a light blue outline around it. Nothing is drawn until a
 * camera manager is set, and drawViewfinder simply asks for a redraw.
 */
package com.zxing.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zxing.android.camera.CameraManager;

/**
 * Dims the preview outside the framing square and outlines the square.
 */
public class ViewfinderView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager cameraManager;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // The four bands are the full-width strip above, the strips left and right of the square,
        // and the full-width strip below; they do not overlap, so the dimming stays even.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(0xff4fc3f7);
        // The outline is drawn last so that it sits over the edges of the dimmed bands.
        canvas.drawRect(frame, paint);
    }
}
