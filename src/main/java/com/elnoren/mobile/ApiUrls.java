package com.elnoren.mobile;

/**
 * Every URL of the app's server, built from one server setting.
 */
public final class ApiUrls {

    private static volatile String server = "https://mobile.elnoren.example";

    private ApiUrls() {
    }

    /** The server every URL is built from, e.g. "https://mobile.elnoren.example". */
    public static String getServer() {
        return server;
    }

    public static void setServer(String baseUrl) {
        server = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }
}
