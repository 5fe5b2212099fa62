/*
 * Draws one month as a 7 × 7 grid: a row of weekday letters, then up to six week rows with each
 * day placed by its weekday offset. Days with an entry in the score map, keyed by yyyy-MM-dd, get
 * a filled circle with the score in it. Touch maps the tapped cell back to a day with the same
 * grid arithmetic that drawing uses, so the two must change together. setDate changes the shown
 * month and tells the listener the full date.
 */
package com.lannoria.rendara.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * A month as a grid, Sunday first, each day with its score under its number. A tap on a day
 * reports it as yyyy-MM-dd with its score, or null when it has none.
 */
public class CalendarCard extends View {
    /**
     * The letters start on Sunday to match the offset that firstOffset returns.
     */
    private static final String[] WEEK = {"S", "M", "T", "W", "T", "F", "S"};

    public interface OnCellClickListener {
        void clickDate(String date, Integer score);

        void changeDate(CustomDate date);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private HashMap<String, Integer> scores = new HashMap<>();
    private OnCellClickListener listener;
    private int year;
    private int month;

    public CalendarCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH) + 1;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCellClickListener(OnCellClickListener listener) {
        this.listener = listener;
    }

    public void setScores(HashMap<String, Integer> scores) {
        this.scores = scores;
        invalidate();
    }

    /**
     * Shows the month of the date; month counts from 1.
     */
    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        invalidate();
        if (listener != null) {
            listener.changeDate(new CustomDate(year, month, day));
        }
    }

    /**
     * Weekday of the 1st, 0 for Sunday.
     */
    private int firstOffset() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        // DAY_OF_WEEK counts from Sunday = 1, so subtracting SUNDAY gives 0 to 6; a month starting
        // on a Wednesday gives 3.
        return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int daysInMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private String dateOf(int day) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The view is made square so that all seven rows come out as tall as the columns are wide.
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 7f;
        float rowHeight = getHeight() / 7f;
        paint.setTextSize(rowHeight / 3.5f);
        paint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cell * i + cell / 2, rowHeight * 0.6f, paint);
        }
        int offset = firstOffset();
        for (int day = 1; day <= daysInMonth(); day++) {
            int index = offset + day - 1;
            float cx = cell * (index % 7) + cell / 2;
            // Row 0 holds the weekday header, so day rows start at 1; for example, with offset 3,
            // day 10 has index 12, column 5, and sits in grid row 2.
            float top = rowHeight * (index / 7 + 1);
            Integer score = scores.get(dateOf(day));
            if (score != null) {
                paint.setColor(0xff5c6bc0);
                canvas.drawCircle(cx, top + rowHeight / 2, Math.min(cell, rowHeight) * 0.45f, paint);
                // The paint stays white after the score, so the day number of a scored day is also
                // drawn white, over the circle.
                paint.setColor(Color.WHITE);
                canvas.drawText(String.valueOf(score), cx, top + rowHeight * 0.8f, paint);
            } else {
                paint.setColor(Color.DKGRAY);
            }
            canvas.drawText(String.valueOf(day), cx, top + rowHeight * 0.45f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int column = (int) (event.getX() / (getWidth() / 7f));
            // Subtracting one skips the header row, so a tap on the weekday letters gives -1 and
            // is ignored.
            int row = (int) (event.getY() / (getHeight() / 7f)) - 1;
            // The inverse of the drawing layout: with offset 3, a tap in column 5 of grid row 2
            // gives 1 × 7 + 5 − 3 + 1 = 10.
            int day = row * 7 + column - firstOffset() + 1;
            // The bounds discard the header and the blank cells before the 1st and after the
            // month's last day.
            if (row >= 0 && column < 7 && day >= 1 && day <= daysInMonth() && listener != null) {
                // The score is null when the map has no entry for that day.
                listener.clickDate(dateOf(day), scores.get(dateOf(day)));
            }
        }
        return true;
    }
}
