/*
 * Supplies a wheel with its item count, the text of each item and a maximum length.
 */
package com.lannoria.rendara.view.time;

public interface WheelAdapter {

	int getItemsCount();

	String getItem(int index);

	int getMaximumLength();

}
