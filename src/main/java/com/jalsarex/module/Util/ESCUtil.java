package com.jalsarex.module.Util;

/**
 * ESC/POS commands sent raw to the printer.
 */
public class ESCUtil {

    public static final byte ESC = 0x1B;

    /**
     * ESC a 0: left justification.
     */
    public static byte[] alignLeft() {
        return new byte[]{ESC, 'a', 0x00};
    }

    /**
     * ESC a 1: centering.
     */
    public static byte[] alignCenter() {
        return new byte[]{ESC, 'a', 0x01};
    }
}
