package com.elnoren.mobile.resource.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;

/**
 * The home tab's guide layer over the screen: any tap on the home takes it away.
 */
final class HomeGuideHelper {

    private HomeGuideHelper() {
    }

    static void dismiss(Activity activity) {
        View guide = activity == null ? null : activity.getWindow().getDecorView().findViewById(R.id.home_guide);
        if (guide != null) {
            ((ViewGroup) guide.getParent()).removeView(guide);
        }
    }
}
