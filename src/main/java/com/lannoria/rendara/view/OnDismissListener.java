/*
 * Callback that receives the object that was dismissed, as a single argument.
 */
package com.lannoria.rendara.view;

public interface OnDismissListener {
    public void onDismiss(Object object);
}
