package com.calvodor.sdkbase.push;

/**
 * Stand-in for the SDK's third-party push helper, which registers the device with a phone
 * maker's push service (another machine) and hands the token it gets to
 * RKCloudManager.onPushTokenReceived. This plain stand-in only keeps whether push runs and what
 * it was bound to; it connects nowhere and gets no token by itself.
 */
public final class PushHelper {

    private static final PushHelper instance = new PushHelper();
    private static String account;
    private static String alias;
    private static String token;

    private boolean running;
    private int tokenUpdates;

    private PushHelper() {
    }

    public static PushHelper getInstance() {
        return instance;
    }

    public synchronized void start() {
        running = true;
    }

    /** Stops push; the token is the one the push service had given. */
    public synchronized void stop(String lastToken) {
        running = false;
    }

    public synchronized void onTokenUpdated() {
        tokenUpdates++;
    }

    public static synchronized void bindAccount(String pushAccount, String pushAlias) {
        account = pushAccount;
        alias = pushAlias;
    }

    public static synchronized void bindToken(String pushToken) {
        token = pushToken;
    }
}
