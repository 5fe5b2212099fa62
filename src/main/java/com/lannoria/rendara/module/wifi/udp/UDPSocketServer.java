/*
 * Opens a UDP socket bound to a given port with a receive timeout. It also holds a Wi-Fi multicast
 * lock so broadcast and multicast replies reach it. receiveSpecLenBytes waits for one datagram and
 * keeps it only if its length matches. interrupt closes the socket and releases the lock, so it
 * must be called when listening ends.
 */
package com.lannoria.rendara.module.wifi.udp;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;

/**
 * Receives the device's reply on the given port.
 */
public class UDPSocketServer {
    private DatagramSocket socket;
    private WifiManager.MulticastLock lock;

    public UDPSocketServer(int port, int socketTimeout, Context context) {
        try {
            // Created unbound so address reuse can be switched on before bind; reuse set after
            // binding would not apply.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(port));
            socket.setSoTimeout(socketTimeout);
        } catch (IOException e) {
            // A failed setup leaves socket null; after that setSoTimeout returns false, and each
            // receive sleeps 100 ms and returns null instead of throwing.
            socket = null;
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            lock = wifi.createMulticastLock("provisioning");
            // Held from construction until interrupt; without that call the lock stays acquired.
            lock.acquire();
        }
    }

    public boolean setSoTimeout(int timeout) {
        try {
            socket.setSoTimeout(timeout);
            return true;
        } catch (SocketException | NullPointerException e) {
            return false;
        }
    }

    /**
     * The next datagram when it is exactly len bytes long; null for another length, a timeout or
     * a closed socket.
     */
    public byte[] receiveSpecLenBytes(int len) {
        if (socket == null) {
            SystemClock.sleep(100);
            return null;
        }
        // A 64-byte buffer: longer datagrams are cut to 64, so a len above 64 never matches.
        byte[] buffer = new byte[64];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
            socket.receive(packet);
        } catch (IOException e) {
            return null;
        }
        return packet.getLength() == len ? Arrays.copyOf(buffer, len) : null;
    }

    public void interrupt() {
        if (socket != null) {
            socket.close();
        }
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }
}
