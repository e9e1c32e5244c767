package com.android.common.utils;

import android.os.SystemClock;

/**
 * Small checks shared by the screens.
 */
public final class CommonUtils {

    private static final long FAST_CLICK_MS = 500;
    private static long lastClickTime;

    private CommonUtils() {
    }

    /** True when called again within half a second of the last call, so a repeat can be dropped. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < FAST_CLICK_MS;
        lastClickTime = now;
        return fast;
    }
}
