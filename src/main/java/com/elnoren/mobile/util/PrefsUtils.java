package com.elnoren.mobile.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default preferences.
 */
public final class PrefsUtils {

    private PrefsUtils() {
    }

    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}
