/*
 * Reads the screen width and converts dp to pixels from the given context's current
 * DisplayMetrics, so results change after a rotation or other configuration change.
 */
package com.zaldevel.snipe.style;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversion, read from the context's current display metrics.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    /**
     * Current screen width in pixels (follows the orientation).
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * For example, 360 dp at density 3 is 1080 px.
     */
    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel, e.g. 10.5 dp at density 1.5 is 15.75, which becomes 16.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
