package com.elnoren.mobile.login;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.account.LoginActivity;

/**
 * Checks that someone is logged in before an action that needs it; when nobody is, the login
 * page opens (unless silent).
 */
public final class LoginHelper {

    private LoginHelper() {
    }

    public static boolean checkLogin(Context context, boolean silent) {
        if (LoginManager.getInstance(context).isLoggedIn()) {
            return true;
        }
        if (!silent) {
            context.startActivity(new Intent(context, LoginActivity.class));
        }
        return false;
    }
}
