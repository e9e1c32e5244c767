package com.android.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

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

    /** Hides the soft keyboard shown for the view (nothing when there is no view). */
    public static void hideSoftInput(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** True when the activity is gone or going, so an answer arriving late must not touch its views. */
    public static boolean isActivityFinishing(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
