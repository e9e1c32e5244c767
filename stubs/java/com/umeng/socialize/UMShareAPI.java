package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Umeng social SDK's entry point (com.umeng.socialize:share-core), a sign-in
 * service not served here. It signs nobody in: isInstall asks the device's PackageManager for the
 * platform's app, and getPlatformInfo answers on the main thread with a made-up token and user id
 * derived from the platform and the device's ANDROID_ID, never from a real account.
 */
public class UMShareAPI {

    private static UMShareAPI instance;
    private UMShareConfig config = new UMShareConfig();

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(packageOf(platform), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        final Map<String, String> data = new HashMap<>();
        data.put("access_token", madeUp("token", platform, device));
        if (platform == SHARE_MEDIA.WEIXIN) {
            data.put("unionid", madeUp("unionid", platform, device));
        } else {
            data.put("openid", madeUp("openid", platform, device));
            data.put("expires_in", "7776000");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                // 2 is the SDK's action code for fetching the user's profile.
                listener.onComplete(platform, 2, data);
            }
        });
    }

    /** The stand-in never starts the platform's app, so there is no reply to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static String packageOf(SHARE_MEDIA platform) {
        return platform == SHARE_MEDIA.QQ ? "com.tencent.mobileqq" : "com.tencent.mm";
    }

    private static String madeUp(String what, SHARE_MEDIA platform, String device) {
        return UUID.nameUUIDFromBytes((what + platform + device).getBytes()).toString().replace("-", "");
    }
}
