package com.lannoria.rendara.view.ui;

/**
 * One day of the week histogram: its score (null for none), date yyyy-MM-dd, day of month and
 * weekday label.
 */
public class HisData {
    private Integer value;
    private String data;
    private int day;
    private String week;

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
