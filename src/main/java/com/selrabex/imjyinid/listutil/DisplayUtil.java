/*
 * Screen helper that tells whether the display is at least 600 dp wide.
 */
package com.selrabex.imjyinid.listutil;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕相关工具类
 */
public class DisplayUtil {
    private DisplayUtil() {
    }

    /**
     * 是否为大屏幕
     * 
     */
    public static boolean isOver600dp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels divided by density gives dp; for example, 1200 px at density 2.0 is 600 dp and
        // counts as large.
        return (metrics.widthPixels / metrics.density) >= 600;
    }
}
