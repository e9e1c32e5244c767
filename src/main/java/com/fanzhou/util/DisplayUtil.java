package com.fanzhou.util;

import android.content.Context;

/**
 * Screen measures.
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    /** Density-independent pixels in pixels of this screen. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
