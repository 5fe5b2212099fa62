/*
 * Supplies a wheel with the integers min through max inclusive, index 0 being min; for example min
 * 1 and max 12 give 12 items, "1" to "12".
 */
package com.lannoria.rendara.view.time;

/**
 * The whole numbers from min to max.
 */
public class NumericWheelAdapter implements WheelAdapter {
    private final int min;
    private final int max;

    public NumericWheelAdapter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public int getItemsCount() {
        return max - min + 1;
    }

    @Override
    public String getItem(int index) {
        // An index outside the range gives null, which WheelView skips when drawing.
        return index >= 0 && index < getItemsCount() ? String.valueOf(min + index) : null;
    }

    @Override
    public int getMaximumLength() {
        // The widest label is always one of the two ends, the minus sign included.
        return Math.max(String.valueOf(min).length(), String.valueOf(max).length());
    }
}
