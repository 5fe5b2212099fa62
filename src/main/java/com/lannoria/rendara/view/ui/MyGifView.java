package com.lannoria.rendara.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class MyGifView extends View {
    private Movie movie;
    private long movieStart;

    public MyGifView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setGif(int resource) {
        try (java.io.InputStream in = getResources().openRawResource(resource)) {
            movie = Movie.decodeStream(in);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The first draw fixes movieStart. Elapsed time modulo duration loops the animation, so
        // 2350 ms into a 1000 ms movie shows time 350. A movie with no duration stays at time 0.
        long curTime = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = curTime;
        }
        if (movie != null) {
            int duraction = movie.duration();
            int relTime = duraction == 0 ? 0 : (int) ((curTime - movieStart) % duraction);
            movie.setTime(relTime);
            movie.draw(canvas, 0, 0);
            // Schedules the next frame, so drawing repeats for as long as a movie is set.
            invalidate();
        }
        super.onDraw(canvas);
    }
}
