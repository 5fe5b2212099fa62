/*
 * Converts density-independent pixels to screen pixels, and cuts a bitmap into a circle.
 */
package com.lannoria.rendara.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public class DpToPxUtils {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest whole pixel for positive values. At
        // density 1.5, 10.3 dp gives 15.45 + 0.5 = 15.95, which becomes 15; 11 dp gives 16.5 + 0.5
        // = 17.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The largest centred circle of the bitmap, outside it transparent.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Shifting by half of each side's surplus puts the bitmap's centre at the output's centre.
        // For a 300 by 200 bitmap the shift is (-50, 0), so the circle drawn at (150, 100) with
        // radius 100 lands at (100, 100) of the 200 by 200 output.
        canvas.translate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        paint.setShader(shader);
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f, paint);
        return output;
    }
}
