package com.fanzhou;

/**
 * Settings of the running app that the server's answers change.
 */
public final class AppConfig {

    /** The home page of a build made for one unit; empty in the multi-unit build. */
    public static String homeUrl = "";

    /** True in a build made for one unit, which has no unit switching. */
    public static boolean isSingleUnit = false;

    /** False when the user's industry turns money features (pay, rewards) off. */
    public static boolean moneyEnabled = true;

    /** The app's id, added to shared links; blank in this build. */
    public static String appId = "";

    /** The app's id with WeChat, which the WeChat SDK is registered with; blank in this build. */
    public static String wxAppId = "";

    /** True in a build that offers no WeChat payment. */
    public static boolean wxPayHidden = false;

    private AppConfig() {
    }
}
