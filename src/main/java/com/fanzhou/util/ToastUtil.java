/*
 * Static helpers that show a toast at once, from message text or a string resource, for the short
 * or the long duration.
 */
package com.fanzhou.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows toasts.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int messageRes) {
        // messageRes must be a string resource id; an int argument picks this overload rather than
        // the String one.
        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
