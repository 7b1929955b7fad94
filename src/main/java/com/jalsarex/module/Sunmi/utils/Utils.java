package com.jalsarex.module.Sunmi.utils;

public class Utils {

    /**
     * "0A1b" gives {0x0A, 0x1B}. The string must have an even number of hex digits.
     */
    public static byte[] hexStr2Bytes(String hex) {
        int length = hex.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
