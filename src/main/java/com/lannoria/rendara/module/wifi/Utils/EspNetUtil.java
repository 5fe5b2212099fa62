/*
 * Turns the phone's Wi-Fi IPv4 address, or any byte range, into an InetAddress.
 */
package com.lannoria.rendara.module.wifi.Utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class EspNetUtil {

    /**
     * The phone's IPv4 address on the Wi-Fi network, or null when it has none.
     */
    public static InetAddress getLocalInetAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi.getConnectionInfo().getIpAddress();
        // getIpAddress keeps the first octet in the low byte, so shifts of 0, 8, 16 and 24 give
        // the octets in order; e.g. 0x0101A8C0 becomes 192.168.1.1.
        byte[] bytes = {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
        return parseInetAddr(bytes, 0, 4);
    }

    public static InetAddress parseInetAddr(byte[] bytes, int offset, int count) {
        byte[] address = new byte[count];
        System.arraycopy(bytes, offset, address, 0, count);
        try {
            // getByAddress throws only for a length other than 4 or 16, so null here means count
            // was neither; an ip of 0 gives 0.0.0.0.
            return InetAddress.getByAddress(address);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
