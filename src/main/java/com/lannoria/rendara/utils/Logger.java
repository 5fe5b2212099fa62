/*
 * Thin wrappers over android.util.Log, one per level, each forwarding a message only when that
 * level's constant is greater than LOGLEVEL.
 */
package com.lannoria.rendara.utils;

import android.util.Log;

public class Logger {

    // Messages are only written when their level is above this value
    private static int LOGLEVEL =  6;
    /**
     * Levels rise from 1 to 5; with LOGLEVEL at 6 every check fails and nothing is written, while
     * a LOGLEVEL of 3 would let only w and e through.
     */
    private static final int VERBOSE =  1;
    private static final int DEBUG =  2; //Debugging information
    private static final int INFO =  3;
    private static final int WARN =  4;
    private static final int ERROR =  5;
    /**
     * Each wrapper passes tag and msg to Log unchanged when its level passes the check.
     */
    public static void v(String tag,String msg){
        if (VERBOSE > LOGLEVEL) {
            Log.v(tag,msg);
        }
    }

    public static void d(String tag,String msg){
        if (DEBUG > LOGLEVEL) {
            Log.d(tag,msg);
        }
    }

    public static void i(String tag,String msg){
        if (INFO > LOGLEVEL) {
            Log.i(tag,msg);
        }
    }

    public static void w(String tag,String msg){
        if (WARN > LOGLEVEL) {
            Log.w(tag,msg);
        }
    }

    public static void e(String tag,String msg){
        if (ERROR > LOGLEVEL) {
            Log.e(tag,msg);
        }
    }
}
