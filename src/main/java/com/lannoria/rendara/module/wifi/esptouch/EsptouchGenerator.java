package com.lannoria.rendara.module.wifi.esptouch;

import com.lannoria.rendara.module.wifi.Utils.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;

/**
 * The provisioning datagrams. Only their lengths carry information: the device hears them on the
 * air without joining the network.
 * <p>
 * Guide: four datagrams of lengths 515, 514, 513, 512, sent over and over so the device can lock on.
 * <p>
 * Data: the frame [total length, password length, CRC8(SSID), CRC8(BSSID), XOR of the frame, the
 * phone's IPv4 (4 bytes), the password, the SSID (when hidden), the BSSID (6 bytes)]. Each frame
 * byte b at index i becomes three datagrams, with c = CRC8(b, i):
 * 40 + ((c >> 4) << 4 | b >> 4), 40 + (0x100 | i), 40 + ((c & 0xf) << 4 | b & 0xf).
 */
public class EsptouchGenerator {
    public static final int EXTRA_LENGTH = 40;
    public static final int[] GUIDE_LENGTHS = {515, 514, 513, 512};

    private final byte[][] gcBytes;
    private final byte[][] dcBytes;

    public EsptouchGenerator(String apSsid, String apBssid, String apPassword, InetAddress inetAddress, boolean isSsidHidden) {
        gcBytes = new byte[GUIDE_LENGTHS.length][];
        for (int i = 0; i < GUIDE_LENGTHS.length; i++) {
            gcBytes[i] = filler(GUIDE_LENGTHS[i]);
        }
        byte[] ssid = ByteUtil.getBytesByString(apSsid);
        byte[] password = ByteUtil.getBytesByString(apPassword);
        byte[] bssid = parseBssidString(apBssid);
        byte[] ip = inetAddress == null ? new byte[4] : inetAddress.getAddress();

        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0);
        frame.write(password.length);
        frame.write(crc8(ssid));
        frame.write(crc8(bssid));
        frame.write(0);
        frame.write(ip, 0, 4);
        frame.write(password, 0, password.length);
        if (isSsidHidden) {
            frame.write(ssid, 0, ssid.length);
        }
        frame.write(bssid, 0, bssid.length);
        byte[] data = frame.toByteArray();
        data[0] = (byte) data.length;
        byte xor = 0;
        for (byte b : data) {
            xor ^= b;
        }
        data[4] = xor;

        dcBytes = new byte[data.length * 3][];
        for (int i = 0; i < data.length; i++) {
            int value = data[i] & 0xff;
            int crc = crc8(new byte[]{data[i], (byte) i}) & 0xff;
            dcBytes[3 * i] = filler(EXTRA_LENGTH + ((crc & 0xf0) | (value >> 4)));
            dcBytes[3 * i + 1] = filler(EXTRA_LENGTH + (0x100 | i));
            dcBytes[3 * i + 2] = filler(EXTRA_LENGTH + (((crc & 0x0f) << 4) | (value & 0x0f)));
        }
    }

    public byte[][] getGCBytes2() {
        return gcBytes;
    }

    public byte[][] getDCBytes2() {
        return dcBytes;
    }

    private static byte[] filler(int length) {
        byte[] bytes = new byte[length];
        java.util.Arrays.fill(bytes, (byte) '1');
        return bytes;
    }

    private static byte[] parseBssidString(String bssid) {
        byte[] bytes = new byte[6];
        if (bssid == null || bssid.isEmpty()) {
            return bytes;
        }
        String[] parts = bssid.split(":");
        for (int i = 0; i < parts.length && i < 6; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    /**
     * CRC-8 with the reflected polynomial 0x8C, initial value 0.
     */
    public static byte crc8(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= b & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8c : crc >>> 1;
            }
        }
        return (byte) crc;
    }
}
