/*
 * Sends debug-level messages to the Android log.
 */
package com.jalsarex.module;

import android.util.Log;

/**
 * Debug log through android.util.Log.
 */
public class Debug {

    public static final String TAG = "Debug";

    public static void log(Object message) {
        log(message, TAG);
    }

    public static void log(Object message, String tag) {
        // A null tag falls back to TAG, and String.valueOf writes a null message as "null".
        Log.d(tag == null ? TAG : tag, String.valueOf(message));
    }
}
