package com.elnoren.mobile.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Opens a screen named by an Intent. When the Intent names a fragment class, the fragment is
 * shown in {@link FragmentHostActivity} with the Intent's extras as its arguments.
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(hosted(activity, intent));
    }

    public static void launchForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(hosted(activity, intent), requestCode);
    }

    private static Intent hosted(Activity activity, Intent intent) {
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        try {
            if (name != null && Fragment.class.isAssignableFrom(Class.forName(name))) {
                Intent host = new Intent(intent).setClass(activity, FragmentHostActivity.class);
                host.putExtra(FragmentHostActivity.EXTRA_FRAGMENT, name);
                return host;
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(name, e);
        }
        return intent;
    }
}
