package com.lannoria.rendara.view.ui;

/**
 * A calendar day; month counts from 1.
 */
public class CustomDate {
    public int year;
    public int month;
    public int day;

    public CustomDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
