/*
 * Callback that receives the clicked object together with its position in the list.
 */
package com.lannoria.rendara.view;

public interface OnItemClickListener {
    void onItemClick(Object object, int position);
}
