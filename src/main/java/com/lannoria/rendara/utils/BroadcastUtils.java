/*
 * Declares an empty utility class that has no fields or methods.
 */
package com.lannoria.rendara.utils;

public class BroadcastUtils {

}
