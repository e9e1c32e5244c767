package com.elnoren.mobile.login.ui;

import android.content.Context;
import android.content.Intent;

import com.elnoren.util.AppConstants;

/**
 * Opens the screens about users.
 */
public final class LoginLauncher {

    private LoginLauncher() {
    }

    /** Opens a user's info screen (the action the chat's avatars open) for the user's uid or puid. */
    public static void showUserInfo(Context context, String uid, String puid) {
        Intent intent = new Intent(AppConstants.PACKAGE_NAME + ".LoginInfoActivity");
        intent.putExtra("uid", uid);
        intent.putExtra("puid", puid);
        context.startActivity(intent);
    }
}
