package com.elnoren.mobile.rss.store;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * How many subscribed news items are unread, kept until the home page was told.
 */
public final class RssUnreadStore {

    private static final String KEY = "rss_unread_count";

    private RssUnreadStore() {
    }

    public static long getUnreadCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(KEY, 0);
    }

    public static void setUnreadCount(Context context, long count) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(KEY, count).apply();
    }
}
