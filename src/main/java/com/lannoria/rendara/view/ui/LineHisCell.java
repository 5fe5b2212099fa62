package com.lannoria.rendara.view.ui;

/**
 * One sample of the sleep-stage chart: its level (0 awake to 4 out of bed; -1, drawn as nothing,
 * until set) and its time.
 */
public class LineHisCell {
    private int value = -1;
    private String time;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
