/*
 * Stand-in for the swipe-menu list library, which no package registry serves: only the members
 * the app calls. Builds the menu of one row.
 */
package com.csym.ui.widget;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
