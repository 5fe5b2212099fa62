/*
 * Defines the action strings for six app broadcasts and builds one IntentFilter that matches all
 * of them, so a receiver registered with getfilter hears every action.
 */
package com.lannoria.rendara.config;

import android.content.IntentFilter;

public class BroadcastConfig {
    public static final String REFRESH_RELATIVES="refresh_relative";
    /**
     * Name and value differ: the action sent is refresh_device.
     */
    public static final String UNBIND_DEVICE="refresh_device";
    public static final String LOGOUT="logout";
    public static final String LOGOUTDIALOG="relogin";
    public static final String SHOW_DIALOG="show_dialog";
    public static final String DISMISS_DIALOG="dismiss_dialog";


    public static IntentFilter getfilter(){
        IntentFilter mFilter=new IntentFilter();
        mFilter.addAction(REFRESH_RELATIVES);
        mFilter.addAction(UNBIND_DEVICE);
        mFilter.addAction(LOGOUT);
        mFilter.addAction(LOGOUTDIALOG);
        mFilter.addAction(SHOW_DIALOG);
        mFilter.addAction(DISMISS_DIALOG);
        return  mFilter;
    }


}
