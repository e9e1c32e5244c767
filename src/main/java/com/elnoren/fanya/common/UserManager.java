package com.elnoren.fanya.common;

import android.content.Context;
import android.preference.PreferenceManager;

import com.elnoren.fanya.common.model.User;
import com.fanzhou.common.JsonHelper;

/**
 * Keeps the course platform's user; null forgets it.
 */
public final class UserManager {

    private static final String KEY_USER = "fanya_user";

    private UserManager() {
    }

    public static void saveUser(Context context, User user) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_USER, user == null ? null : JsonHelper.getInstance().toJson(user)).apply();
    }
}
