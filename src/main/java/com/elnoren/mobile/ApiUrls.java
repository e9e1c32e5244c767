package com.elnoren.mobile;

import android.content.Context;

import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;

/**
 * Every URL of the app's server, built from one server setting.
 */
public final class ApiUrls {

    private static volatile String server = "https://mobile.elnoren.example";

    private ApiUrls() {
    }

    /** The server every URL is built from, e.g. "https://mobile.elnoren.example". */
    public static String getServer() {
        return server;
    }

    public static void setServer(String baseUrl) {
        server = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    /** The logged-in user's id, or "" when nobody is logged in. */
    public static String getUid(Context context) {
        UserInfo user = LoginManager.getInstance(context).getUserInfo();
        return user == null || user.getId() == null ? "" : user.getId();
    }

    /** The logged-in user's notebook of a type ("1": reading notes). */
    public static String getNoteBookUrl(Context context, String type) {
        return server + "/note/notebook?uid=" + getUid(context) + "&type=" + type;
    }
}
