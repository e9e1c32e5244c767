package com.elnoren.email.utils;

import android.util.Log;

/**
 * The email module's log: each line goes to the Android debug log under the given tag.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
