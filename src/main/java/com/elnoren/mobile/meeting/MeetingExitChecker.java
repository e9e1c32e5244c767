package com.elnoren.mobile.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Whether the meeting may leave its screen for the floating window: that needs the permission to
 * draw over other apps, which the user grants in the system's settings page.
 */
public final class MeetingExitChecker {

    private MeetingExitChecker() {
    }

    public static boolean canShowFloatWindow(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Opens the settings page where the user lets this app draw over other apps. */
    public static void requestFloatWindowPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, MeetingActivity.REQUEST_CODE);
    }
}
