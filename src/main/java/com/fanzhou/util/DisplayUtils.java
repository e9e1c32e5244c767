package com.fanzhou.util;

import android.content.Context;

/**
 * Screen measures.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /** Pixels of dp density-independent pixels on this screen, rounded. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
