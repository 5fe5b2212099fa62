/*
 * Stand-in for the sleep monitor during Wi-Fi provisioning: it listens for the provisioning
 * datagrams on UDP port 7001, rebuilds the data frame from their lengths (each frame byte comes
 * as three datagrams: high nibble with the CRC's high nibble, 0x100 | index, low nibble with the
 * CRC's low nibble, all offset by 40), checks it, and answers as the device does: one 11-byte
 * datagram to the sender's port 18266 holding the byte length of SSID + password + 9, the MAC of
 * a Wi-Fi device of the data file and an IPv4 address for it.
 */
package com.lannoria.rendara.standin;

import com.lannoria.rendara.module.wifi.esptouch.EsptouchGenerator;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class DeviceStandIn extends Thread {
    public static final int PORT = 7001;
    public static final int PHONE_PORT = 18266;

    private final DatagramSocket socket;
    private final byte[] mac;
    private volatile String ssid, password, bssid, phoneIp;

    /** The device answers with this MAC (12 hex digits). */
    public DeviceStandIn(String host, String macId) throws IOException {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(host), PORT));
        mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(macId.substring(2 * i, 2 * i + 2), 16);
        }
        setDaemon(true);
    }

    public String ssid() {
        return ssid;
    }

    public String password() {
        return password;
    }

    public String bssid() {
        return bssid;
    }

    public String phoneIp() {
        return phoneIp;
    }

    public void close() {
        socket.close();
    }

    @Override
    public void run() {
        int[] frame = new int[256];
        Arrays.fill(frame, -1);
        int[] last = new int[3];
        byte[] buffer = new byte[1024];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            last[0] = last[1];
            last[1] = last[2];
            last[2] = packet.getLength() - EsptouchGenerator.EXTRA_LENGTH;
            if (last[1] >= 0x100 && last[1] < 0x200 && last[0] >= 0 && last[0] < 0x100 && last[2] >= 0 && last[2] < 0x100) {
                int index = last[1] & 0xff;
                int value = (last[0] & 0x0f) << 4 | (last[2] & 0x0f);
                int crc = (last[0] & 0xf0) | (last[2] >> 4);
                if ((EsptouchGenerator.crc8(new byte[]{(byte) value, (byte) index}) & 0xff) == crc) {
                    frame[index] = value;
                    if (decode(frame)) {
                        answer(packet.getAddress());
                        return;
                    }
                }
            }
        }
    }

    /** True once every byte of the frame has come and its XOR check holds. */
    private boolean decode(int[] frame) {
        int length = frame[0];
        if (length < 15) return false;
        byte[] bytes = new byte[length];
        int xor = 0;
        for (int i = 0; i < length; i++) {
            if (frame[i] < 0) return false;
            bytes[i] = (byte) frame[i];
            xor ^= i == 4 ? 0 : frame[i];
        }
        if ((xor & 0xff) != frame[4]) return false;
        int passwordLength = bytes[1] & 0xff;
        password = new String(bytes, 9, passwordLength, StandardCharsets.UTF_8);
        ssid = new String(bytes, 9 + passwordLength, length - 15 - passwordLength, StandardCharsets.UTF_8);
        StringBuilder b = new StringBuilder();
        for (int i = length - 6; i < length; i++) {
            b.append(b.length() > 0 ? ":" : "").append(String.format("%02x", bytes[i] & 0xff));
        }
        bssid = b.toString();
        phoneIp = (bytes[5] & 0xff) + "." + (bytes[6] & 0xff) + "." + (bytes[7] & 0xff) + "." + (bytes[8] & 0xff);
        return true;
    }

    private void answer(InetAddress phone) {
        byte[] reply = new byte[11];
        reply[0] = (byte) ((ssid + password).getBytes(StandardCharsets.UTF_8).length + 9);
        System.arraycopy(mac, 0, reply, 1, 6);
        byte[] ip = {10, 0, 0, (byte) (mac[5] == 0 ? 1 : mac[5] & 0x7f)};
        System.arraycopy(ip, 0, reply, 7, 4);
        try {
            socket.send(new DatagramPacket(reply, reply.length, phone, PHONE_PORT));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
