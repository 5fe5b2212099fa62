/*
 * Callbacks fired when a WheelView starts and when it stops scrolling.
 */
package com.lannoria.rendara.view.time;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);

}
