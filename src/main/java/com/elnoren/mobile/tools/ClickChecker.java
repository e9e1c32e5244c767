package com.elnoren.mobile.tools;

import android.view.View;

/**
 * Lets one tap through and drops the ones that follow it too quickly on the same view.
 */
public final class ClickChecker {

    private static final long MIN_INTERVAL_MS = 500;
    private static final int TAG_LAST_CLICK = 0x7f0f0001;

    private ClickChecker() {
    }

    public static boolean check(View view) {
        long now = android.os.SystemClock.elapsedRealtime();
        Object last = view.getTag(TAG_LAST_CLICK);
        if (last instanceof Long && now - (Long) last < MIN_INTERVAL_MS) {
            return false;
        }
        view.setTag(TAG_LAST_CLICK, now);
        return true;
    }
}
