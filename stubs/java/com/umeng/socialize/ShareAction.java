package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for the Umeng social SDK's share request (com.umeng.socialize:share-core), a share
 * service not served here. It reaches no app: share() reports to the callback on the main thread,
 * a result when the platform's app is installed (UMShareAPI.isInstall), else an error, as the SDK
 * does when the app is missing.
 */
public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        final SHARE_MEDIA target = platform;
        final UMShareListener listener = callback;
        final boolean installed = UMShareAPI.get(activity).isInstall(activity, target);
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(target);
                if (installed) {
                    listener.onResult(target);
                } else {
                    listener.onError(target, new IllegalStateException("the platform's app is not installed"));
                }
            }
        });
    }
}
