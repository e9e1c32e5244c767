package com.calvodor.sdkbase;

import android.content.Context;

import com.calvodor.sdkbase.core.RKCloudManager;
import com.calvodor.sdkbase.http.ApiClient;
import com.calvodor.sdkbase.interfaces.InitCallBack;

import org.apache.http.HttpHost;

import java.util.ArrayList;

/**
 * The SDK's entry point for the modules built on it; it hands on to {@link RKCloudManager}.
 */
public final class RKCloud {

    /** Receives the fetched messages of one ptype, each as its JSON text. */
    public interface MessageCallBack {
        void onMessageReceive(ArrayList<String> messages);
    }

    private RKCloud() {
    }

    /** The application context the SDK was started with, or null before that. */
    public static Context getContext() {
        return RKCloudManager.appContext;
    }

    /** Logs in with the SDK account; the callback hears the outcome. */
    public static void init(Context context, String username, String password, InitCallBack callBack) {
        RKCloudManager.init(context, username, password, callBack);
    }

    /** Fetched messages of this ptype go to the callback; null removes it. */
    public static void setMessageCallBack(int type, MessageCallBack callBack) {
        RKCloudManager.setMessageCallBack(type, callBack);
    }

    /** Whether the SDK is logged in. */
    public static boolean isSDKInitSuccess() {
        return RKCloudManager.isInitialized();
    }

    /** The host of the SDK's API. */
    public static HttpHost getAPIHost() {
        return RKCloudManager.getHttpHost();
    }

    public static String getUserName() {
        return RKCloudManager.getUserName();
    }

    public static String getPwd() {
        return RKCloudManager.getPassword();
    }

    /** Sends a meeting module's request with the session, as a meeting (ptype 6) request. */
    public static void multiVoiceRequest(Request request) {
        ApiClient.enqueueRequest(request, 6);
    }
}
