package com.elnoren.mobile.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Keeps the logged-in user, the user's unit and the unit's login configurations in the
 * preferences, so that the login survives a restart of the app.
 */
public class LoginManager {

    private static final String PREFS = "login";
    private static final String KEY_USER = "user";
    private static final String KEY_UNIT = "unit";
    private static final String KEY_CONFIGS = "loginConfigs";

    private static LoginManager instance;

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    private UserInfo userInfo;
    private UnitInfo unitInfo;
    private List<LoginConfig> loginConfigs;

    private LoginManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        userInfo = gson.fromJson(prefs.getString(KEY_USER, "null"), UserInfo.class);
        unitInfo = gson.fromJson(prefs.getString(KEY_UNIT, "null"), UnitInfo.class);
        loginConfigs = gson.fromJson(prefs.getString(KEY_CONFIGS, "null"),
                new TypeToken<List<LoginConfig>>() { }.getType());
    }

    public static synchronized LoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginManager(context);
        }
        return instance;
    }

    public synchronized boolean isLoggedIn() {
        return userInfo != null;
    }

    /** The logged-in user, or null when nobody is logged in. */
    public synchronized UserInfo getUserInfo() {
        return userInfo;
    }

    /** The logged-in user's id, or "" when nobody is logged in. */
    public synchronized String getUid() {
        return userInfo == null || userInfo.getId() == null ? "" : userInfo.getId();
    }

    /** The logged-in user's puid, or null when nobody is logged in. */
    public synchronized String getCurrentPuid() {
        return userInfo == null ? null : userInfo.getPuid();
    }

    public synchronized UnitInfo getUnitInfo() {
        return unitInfo;
    }

    /** The unit's login configuration for accounts of this type, or null. */
    public synchronized LoginConfig getLoginConfig(int accountType) {
        if (loginConfigs != null) {
            for (LoginConfig config : loginConfigs) {
                if (config.getAccountType() == accountType) {
                    return config;
                }
            }
        }
        return null;
    }

    /** Makes this user the logged-in one. */
    public synchronized void setUserInfo(UserInfo user) {
        userInfo = user;
        prefs.edit().putString(KEY_USER, gson.toJson(user)).apply();
    }

    /** Keeps a login the server answered: its user, unit and login configurations. */
    public synchronized void saveLogin(LoginResult login) {
        unitInfo = login.getUnit();
        loginConfigs = login.getLoginConfigs();
        prefs.edit().putString(KEY_UNIT, gson.toJson(unitInfo))
                .putString(KEY_CONFIGS, gson.toJson(loginConfigs)).apply();
        setUserInfo(login.getUser());
    }

    /** Forgets the login. */
    public synchronized void logout() {
        userInfo = null;
        unitInfo = null;
        loginConfigs = null;
        prefs.edit().clear().apply();
    }
}
