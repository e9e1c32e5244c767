package com.elnoren.mobile.app;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts screens. An intent that names a Fragment class (new Intent(context, SomeFragment.class))
 * is started as that fragment in a FragmentHostActivity.
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(toHost(activity, intent));
    }

    private static Intent toHost(Activity activity, Intent intent) {
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        try {
            if (name != null && android.support.v4.app.Fragment.class.isAssignableFrom(Class.forName(name))) {
                Intent host = new Intent(activity, FragmentHostActivity.class);
                host.putExtras(intent);
                host.putExtra(FragmentHostActivity.EXTRA_FRAGMENT, name);
                return host;
            }
        } catch (ClassNotFoundException e) {
            // not one of the app's classes: start the intent as it is
        }
        return intent;
    }
}
