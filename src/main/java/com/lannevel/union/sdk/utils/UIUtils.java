/*
 * Screen sizes read from a context's display metrics.
 */
package com.lannevel.union.sdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Reads the screen size from the context's display metrics: the width in dp, as pixels divided by
 * density (1080 px at 3.0 gives 360), and the height in raw pixels.
 */
public class UIUtils {
    public static float getScreenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
