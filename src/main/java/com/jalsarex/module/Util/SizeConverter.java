/*
 * Converts between dp and pixels using the display density divided by the 160 dpi baseline.
 */
package com.jalsarex.module.Util;

import android.content.Context;

public class SizeConverter {
    public static float dpToPixel(float dp, Context context) {
        // At 480 dpi the scale is 3, so 10 dp gives 30 px, and pixelsToDp reverses it.
        float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return dp * scale;
    }

    public static float pixelsToDp(float px, Context context) {
        float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return px / scale;
    }
}
