/*
 * Sends Wi-Fi setup bytes to a device over UDP and waits for the device's reply.
 * settingWiFiInfoToHubDevice creates the sockets and starts a listener thread and a 45 s watchdog
 * thread. It then sends on the calling thread until stopped or out of time. All three threads
 * share the volatile mIsInterrupt flag, which __interrupt sets. The listener and the watchdog
 * report under the same lock as __interrupt, so each run gets at most one callback.
 */
package com.lannoria.rendara.module.wifi;

import android.content.Context;

import com.lannoria.rendara.module.wifi.Utils.ByteUtil;
import com.lannoria.rendara.module.wifi.Utils.EspNetUtil;
import com.lannoria.rendara.module.wifi.callback.OnWiFiSettingStatusCallBack;
import com.lannoria.rendara.module.wifi.esptouch.EsptouchGenerator;
import com.lannoria.rendara.module.wifi.udp.UDPSocketClient;
import com.lannoria.rendara.module.wifi.udp.UDPSocketServer;

import java.net.InetAddress;

public class WiFiHelper {
    private OnWiFiSettingStatusCallBack callBack ;
    private Thread mTask ;
    /**
     * Built lazily by double-checked locking in getInstance; volatile so no thread sees a
     * half-built object.
     */
    private static volatile WiFiHelper instance ;
    private volatile boolean mIsInterrupt = false;
    private UDPSocketServer mSocketServer;
    private UDPSocketClient mSocketClient;

    private static final int ONE_DATA_LEN = 3;   //data count sent in each group

    private WiFiHelper() {}

    public static WiFiHelper getInstance(Context mContext){
        if (instance==null){
            synchronized (WiFiHelper.class){
                if(instance==null){
                    instance = new WiFiHelper();
                }
            }
        }
        return instance;
    }

    // 启动配网
    public void settingWiFiInfoToHubDevice(Context mContext, String mApSsid, String mApBssid, String mApPassword , OnWiFiSettingStatusCallBack callBack){
        this.callBack = callBack;
        mSocketClient = new UDPSocketClient();
        mSocketServer = new UDPSocketServer(18266,60000,mContext);

        // Reset before the listener starts; a flag left true by the last run's __interrupt would
        // otherwise end both loops at once.
        mIsInterrupt = false;
        InetAddress inetAddress = EspNetUtil.getLocalInetAddress(mContext);
        EsptouchGenerator generator = new EsptouchGenerator(mApSsid,mApBssid,mApPassword,inetAddress,true);

        __listenAsyn(mApSsid,mApPassword);
        // Runs on the calling thread and returns after about 45 s, or once mIsInterrupt is set.
        sendWiFiInfo(generator);
    }

    private void sendWiFiInfo(EsptouchGenerator generator) {
        long startTime = System.currentTimeMillis();
        long time = startTime;
        // lastTime starts 6 s back so the first pass sends gcBytes2 at once. Each 6 s cycle is a 2
        // s burst of gcBytes2, then dcBytes2 until 6 s after that burst began.
        long lastTime = time - 6000L;
        byte[][] gcBytes2 = generator.getGCBytes2();
        byte[][] dcBytes2 = generator.getDCBytes2();
        int index = 0;

        while (!mIsInterrupt) {
            if (time - lastTime >= 6000L) {
                while (!mIsInterrupt && System.currentTimeMillis() - time < 2000L) {
                    mSocketClient.sendData(gcBytes2, WiFiInfoUtils.getTargetHostname(), 7001, 8L);

                    if (System.currentTimeMillis() - startTime > 45000L) {
                        break;
                    }
                }

                lastTime = time;
            } else {
                mSocketClient.sendData(dcBytes2, index, 3, WiFiInfoUtils.getTargetHostname(), 7001, 8L);
                // Steps through dcBytes2 three entries at a time and wraps: with 10 entries, index
                // runs 0, 3, 6, 9, 2.
                index = (index + 3) % dcBytes2.length;
            }

            time = System.currentTimeMillis();
            if (time - startTime > 45000L) {
                return;
            }
        }
    }

    // 设备返回设备Id
    private void __listenAsyn(final String mApSsid, final String mApPassword) {
        mTask = new Thread(){
            @Override
            public void run() {
                long startTimestamp = System.currentTimeMillis();
                byte[] apSsidAndPassword = ByteUtil.getBytesByString(mApSsid+ mApPassword);

                // The reply's first byte must equal the byte length of SSID plus password, plus 9,
                // cast to byte; 12 bytes give 21.
                byte expectOneByte = (byte) (apSsidAndPassword.length+9);
                while(!mIsInterrupt){
                    // Reads an 11-byte reply: byte 0 is the check value, bytes 1 to 6 the BSSID,
                    // bytes 7 to 10 the address. A null read leaves -1 and the loop reads again.
                    byte[] oneBytes = mSocketServer.receiveSpecLenBytes(11);
                    byte receiveOneByte = -1;
                    if(oneBytes != null){
                        receiveOneByte = oneBytes[0];
                    }
                    if(receiveOneByte == expectOneByte){
                        long consume = System.currentTimeMillis() - startTimestamp;
                        // Cuts the socket timeout to what is left of the 60 s budget: a match at
                        // 20 s leaves 40000 ms. Past 60 s the loop ends with no callback.
                        int timeout = (int)(60000L - consume);
                        if(timeout<0){
                            break;
                        }
                        mSocketServer.setSoTimeout(timeout);
                        if(oneBytes != null){
                            String bssid = ByteUtil.parseBssid(oneBytes,1, 6);
                            InetAddress inetAddress = EspNetUtil.parseInetAddr(oneBytes,7, 4);
                            // Shares a monitor with __interrupt and the watchdog, so success and
                            // timeout cannot both be reported.
                            synchronized (WiFiHelper.this) {
                                if(!mIsInterrupt){
                                    callBack.onStatusSuccess("bssid:"+bssid+"   " + "inetAddress"+inetAddress.toString());
                                    __interrupt();
                                }
                            }
                        }
                    }
                }

            }
        };
        mTask.start();
        final Thread listener = mTask;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Watchdog that reports failure after 45 s unless a reply or an earlier
                    // interrupt already ended the run, or a later run has started.
                    Thread.sleep(45000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                synchronized (WiFiHelper.this) {
                    if (!mIsInterrupt && mTask == listener){
                        callBack.onStatusFail("等待超时");
                        __interrupt();
                    }
                }

            }
        }).start();
    }

    /**
     * Only the first call after a run starts does anything. It needs the sockets made in
     * settingWiFiInfoToHubDevice.
     */
    public synchronized void __interrupt() {

        if (!mIsInterrupt) {
            mIsInterrupt = true;
            mSocketClient.interrupt();
            mSocketServer.interrupt();
            if (mTask!=null) {
                mTask.interrupt();
                mTask = null;
            }

        }
    }

}
