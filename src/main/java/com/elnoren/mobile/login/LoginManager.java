package com.elnoren.mobile.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.user.UserInfo;
import com.google.gson.Gson;

/**
 * Keeps the logged-in user, in the preferences, so that the user survives a restart of the app.
 */
public class LoginManager {

    private static final String PREFS = "login";
    private static final String KEY_USER = "user";

    private static LoginManager instance;

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    private UserInfo userInfo;

    private LoginManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_USER, null);
        userInfo = json == null ? null : gson.fromJson(json, UserInfo.class);
    }

    public static synchronized LoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginManager(context);
        }
        return instance;
    }

    /** The logged-in user, or null when nobody is logged in. */
    public synchronized UserInfo getUserInfo() {
        return userInfo;
    }

    /** Makes this user the logged-in one. */
    public synchronized void setUserInfo(UserInfo user) {
        userInfo = user;
        prefs.edit().putString(KEY_USER, gson.toJson(user)).apply();
    }
}
