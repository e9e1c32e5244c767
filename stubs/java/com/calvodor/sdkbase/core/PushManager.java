package com.calvodor.sdkbase.core;

import android.content.Context;

/**
 * Stand-in for the SDK's push registration with the phone maker's push service (another
 * machine): register signs the device up, logout tells the service that the session's token is
 * no longer this user's. This plain stand-in only keeps whether the device is registered.
 */
final class PushManager {

    private static final PushManager instance = new PushManager();

    private boolean registered;

    private PushManager() {
    }

    static PushManager getInstance() {
        return instance;
    }

    synchronized void register(Context context) {
        registered = true;
    }

    synchronized void logout(Context context, String host, int port, String token, String session) {
        registered = false;
    }
}
