/*
 * Prepares text for the Wi-Fi provisioning code: a string's UTF-8 bytes, and hex text for a byte
 * range.
 */
package com.lannoria.rendara.module.wifi.Utils;

import java.nio.charset.Charset;

public class ByteUtil {

    public static byte[] getBytesByString(String string) {
        return string.getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Lower-case hex without separators, e.g. "a1b2c3d4e5f6".
     */
    public static String parseBssid(byte[] bytes, int offset, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + count; i++) {
            // Masking with 0xff keeps a negative byte such as (byte) 0xa1 from printing as
            // ffffffa1. Indices offset to offset+count-1 must exist.
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
