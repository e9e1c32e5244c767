package com.fanzhou.bookstore.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps where the bookstore was left (its page and search).
 */
public final class BookstoreUtils {

    private BookstoreUtils() {
    }

    public static void saveState(Context context, String page, String search) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("bookstore_page", page).putString("bookstore_search", search).apply();
    }
}
