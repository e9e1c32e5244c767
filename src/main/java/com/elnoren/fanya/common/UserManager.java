package com.elnoren.fanya.common;

import android.content.Context;
import android.preference.PreferenceManager;

import com.elnoren.fanya.common.model.User;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.common.JsonHelper;

/**
 * Keeps the course platform's user; null forgets it.
 */
public final class UserManager {

    private static final String KEY_USER = "fanya_user";

    private UserManager() {
    }

    /** The course platform user's puid; the logged-in user's when no course user is kept. */
    public static String getPuid(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_USER, null);
        User user = json == null ? null : JsonHelper.getInstance().fromJson(json, User.class);
        if (user != null && user.getPuid() != null) {
            return user.getPuid();
        }
        UserInfo logged = LoginManager.getInstance(context).getUserInfo();
        return logged == null ? null : logged.getPuid();
    }

    /** The kept course platform user, else one made from the logged-in user; null when nobody is. */
    public static User getUser(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_USER, null);
        if (json != null) {
            return JsonHelper.getInstance().fromJson(json, User.class);
        }
        UserInfo logged = LoginManager.getInstance(context).getUserInfo();
        if (logged == null) {
            return null;
        }
        User user = new User();
        user.setPuid(logged.getPuid());
        user.userid = logged.getId();
        return user;
    }

    public static void saveUser(Context context, User user) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_USER, user == null ? null : JsonHelper.getInstance().toJson(user)).apply();
    }
}
