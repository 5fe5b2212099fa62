package com.lannoria.rendara.view;

import java.io.UnsupportedEncodingException;

/**
 * The sort spelling of a name: each Chinese character becomes the upper-case initial of its
 * pinyin (from its place in the GB2312 table, which is ordered by pronunciation), other
 * characters stay as they are.
 */
public class CharacterParser {
    private static final int[] BOUNDARIES = {45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119,
            49062, 49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290};
    private static final char[] INITIALS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N',
            'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};
    private static CharacterParser instance;

    public static CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    public String getSelling(String name) {
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            sb.append(initial(c));
        }
        return sb.toString();
    }

    private char initial(char c) {
        if (c < 128) {
            return c;
        }
        try {
            byte[] bytes = String.valueOf(c).getBytes("GB2312");
            if (bytes.length == 2) {
                int code = (bytes[0] & 0xff) << 8 | (bytes[1] & 0xff);
                for (int i = 0; i < INITIALS.length; i++) {
                    if (code >= BOUNDARIES[i] && code < BOUNDARIES[i + 1]) {
                        return INITIALS[i];
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            // no table: the character stays
        }
        return c;
    }
}
