package com.elnoren.mobile.push;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;

/**
 * Registers the logged-in user for push messages. No push service is part of this build, so it
 * only keeps which user the device was registered for.
 */
public final class PushHelper {

    private static final PushHelper INSTANCE = new PushHelper();

    private String registeredUid;

    private PushHelper() {
    }

    public static PushHelper getInstance() {
        return INSTANCE;
    }

    public void register(Context context) {
        registeredUid = ApiUrls.getUid(context);
    }
}
