/*
 * Base callback with empty success and failure hooks; subclasses override either.
 */
package com.lannoria.rendara.module.wifi.callback;

public class OnWiFiSettingStatusCallBack {
    public void onStatusSuccess(String resultMessage) {

    }
    public void onStatusFail(String resultMessage) {

    }
}
