package com.calvodor.sdkbase;

import android.content.Context;
import android.util.Log;

import com.calvodor.sdkbase.interfaces.RKCloudLogCallBack;

/**
 * The SDK's log: every line goes to the Android log under the caller's tag (debug lines only
 * while debugging is on), and to the app's log callback when one is set.
 */
public final class RKCloudLog {

    private static volatile boolean debug;
    private static volatile RKCloudLogCallBack callBack;
    private static Context context;

    private RKCloudLog() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    /** The application context of the process that logs. */
    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static void setRKCloudLogCallBack(RKCloudLogCallBack logCallBack) {
        callBack = logCallBack;
    }

    /** A line at an Android log level (Log.DEBUG, Log.INFO, ...). */
    public static void log(int level, String tag, String msg) {
        if (level <= Log.DEBUG && !debug) {
            return;
        }
        Log.println(level, String.valueOf(tag), String.valueOf(msg));
        RKCloudLogCallBack logCallBack = callBack;
        if (logCallBack != null) {
            logCallBack.onLog(level, tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(tr));
    }
}
