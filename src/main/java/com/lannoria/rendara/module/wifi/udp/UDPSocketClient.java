package com.lannoria.rendara.module.wifi.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends the provisioning datagrams.
 */
public class UDPSocketClient {
    private DatagramSocket socket;
    private volatile boolean stopped;

    public UDPSocketClient() {
        try {
            socket = new DatagramSocket();
        } catch (IOException e) {
            stopped = true;
        }
    }

    public void sendData(byte[][] data, String targetHostName, int targetPort, long interval) {
        sendData(data, 0, data.length, targetHostName, targetPort, interval);
    }

    /**
     * Sends count datagrams from offset on, wrapping at the end, with interval ms between them.
     */
    public void sendData(byte[][] data, int offset, int count, String targetHostName, int targetPort, long interval) {
        for (int i = 0; i < count && !stopped; i++) {
            byte[] bytes = data[(offset + i) % data.length];
            try {
                socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(targetHostName), targetPort));
                Thread.sleep(interval);
            } catch (IOException e) {
                // a lost datagram is sent again in the next round
            } catch (InterruptedException e) {
                stopped = true;
            }
        }
    }

    public void interrupt() {
        stopped = true;
        if (socket != null) {
            socket.close();
        }
    }
}
