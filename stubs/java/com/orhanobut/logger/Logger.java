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

    public static void d(String message, Object... args) {
        Log.d(TAG, args.length == 0 ? message : message + " " + java.util.Arrays.toString(args));
    }

    public static void e(String message, Object... args) {
        Log.e(TAG, args.length == 0 ? message : message + " " + java.util.Arrays.toString(args));
    }
}
