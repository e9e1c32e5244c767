package com.elnoren.mobile.account;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the login page from other screens.
 */
public final class AccountUtils {

    private AccountUtils() {
    }

    public static void startLogin(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /** The caller's onActivityResult gets requestCode when the login page closes. */
    public static void startLoginForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
    }
}
