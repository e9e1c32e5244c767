package com.fanzhou;

/**
 * Settings of the running app that the server's answers change.
 */
public final class AppConfig {

    /** False when the user's industry turns money features (pay, rewards) off. */
    public static boolean moneyEnabled = true;

    private AppConfig() {
    }
}
