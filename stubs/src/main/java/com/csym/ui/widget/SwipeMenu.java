/*
 * Stand-in for the swipe-menu list library (see SwipeMenuListView): the buttons of one row.
 */
package com.csym.ui.widget;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    private final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
