/*
 * Static helpers that read the current Wi-Fi connection and pick the UDP destination for each
 * send. getWifiConnectedSsid stores the WifiManager in the static wifi field, and
 * getWifiConnectedBssid reads that field, so the SSID call must come first. _datagramCount is
 * shared by every caller of getTargetHostname.
 */
package com.lannoria.rendara.module.wifi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.Iterator;
import java.util.List;

public class WiFiInfoUtils {
    private static WifiManager wifi ;// get Wifi Status
    private static WifiInfo mWifiInfo = null;   //get connect Wifi infos
    /**
     *
     *  获取当前连接Wifi的SSID
     *
     */
    public static String getWifiConnectedSsid(Context context) {
        String mSsid = "";
        wifi = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
        if(wifi!=null){
            mWifiInfo = wifi.getConnectionInfo();
            if(mWifiInfo!=null){
                // The connection's network id is matched against the saved configurations. With no
                // match, or a null list, the result stays empty.
                int netWorkId = mWifiInfo.getNetworkId();
                List configedWifis = wifi.getConfiguredNetworks();
                Iterator iterator = configedWifis == null ? java.util.Collections.emptyIterator() : configedWifis.iterator();
                while (iterator.hasNext()){
                    WifiConfiguration mConfig = (WifiConfiguration) iterator.next();
                    if(mConfig.networkId == netWorkId){
                        mSsid = mConfig.SSID;
                        break;
                    }

                }
            }
        }
        // Drops the first and last character, the quotes around a quoted SSID: "Home" becomes
        // Home.
        if (!mSsid.isEmpty()) {
            mSsid = mSsid.substring(1, mSsid.length() - 1);
        }
        return mSsid ;
    }

    /**
     *  获取当前连接的BSSID
     *
     */
    public static String getWifiConnectedBssid(Activity context) {
        String mBssid = "";
        // From API 28 on, the BSSID is read only once fine location is granted. Otherwise the call
        // starts a permission request with code 10 and returns empty this time.
        if (Build.VERSION.SDK_INT > 27) {
            int permission = ContextCompat.checkSelfPermission(context,
                    "android.permission.ACCESS_FINE_LOCATION");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);
            } else {
                mBssid = wifi.getConnectionInfo().getBSSID();
            }
        }else{
            mBssid = wifi.getConnectionInfo().getBSSID();
        }
        return mBssid ;
    }

    /**
     *  check the network type: true only when the active network is Wi-Fi.
     */
    public static boolean checkNetworkType( Context mContext) {
        // Any exception, such as a null ConnectivityManager, also yields false.
        boolean flag = true;
        try{
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfoActivity = cm.getActiveNetworkInfo();
            if (mobNetInfoActivity == null || !mobNetInfoActivity.isAvailable()) {
                flag = false;
            } else {
                int nentType = mobNetInfoActivity.getType();
                if(nentType != ConnectivityManager.TYPE_WIFI){
                    flag = false;
                }
            }
        }catch (Exception e){
            flag = false;
            e.printStackTrace();
        }
        return flag ;
    }


    /**
     *
     *  广播的域名生成
     *
     */
    static int _datagramCount = 0;

    /**
     * Cycles through 1 to 100: counts 0, 99 and 100 give 1, 100 and 1.
     */
    private static int __getNextDatagramCount() {
        return _datagramCount++ % 100 + 1;
    }

    /**
     * Each packet goes to a different multicast address, 234.i.i.i, unless the rendara.device.host
     * setting names the device's host.
     */
    public static String getTargetHostname() {
        String host = System.getProperty("rendara.device.host");
        if (host != null && !host.isEmpty()) {
            return host;
        }
        int i = __getNextDatagramCount();
        return "234." + i + "." + i + "." + i;
    }
}
