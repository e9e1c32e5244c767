package com.orhanobut.logger;

import android.util.Log;

/**
 * Stand-in for orhanobut's logger (no registry serves it here): hands the message on to
 * android.util.Log.
 */
public final class Logger {

    private static final String TAG = "PRETTY_LOGGER";

    private Logger() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
