package com.calvodor.sdkbase.util;

import android.content.Context;
import android.os.Build;

/**
 * What the SDK tells the server about the app and the device.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /** The app's package name. */
    public static String getAppInfo(Context context) {
        return context.getPackageName();
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
