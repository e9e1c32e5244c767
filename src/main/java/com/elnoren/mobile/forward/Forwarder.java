/*
 * The three public methods each pick a share platform and pass it to one private share call, which
 * builds the Umeng ShareAction with the web page and a callback. A listener from the caller fully
 * replaces the built-in toast listener, so that caller must report the outcome itself.
 */
package com.elnoren.mobile.forward;

import android.app.Activity;
import android.content.Context;

import com.elnoren.mobile.R;
import com.fanzhou.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Shares a web page to WeChat, WeChat Moments or QQ through the Umeng share SDK. The outcome goes
 * to the caller's listener; without one, a toast tells it.
 */
public class Forwarder {

    private final Context context;

    public Forwarder(Context context) {
        // Keeps the application context rather than the one passed in, so the Forwarder does not
        // hold on to an activity; the toasts below are shown with it.
        this.context = context.getApplicationContext();
    }

    public void shareWeixin(Activity activity, UMWeb web, UMShareListener listener) {
        share(activity, SHARE_MEDIA.WEIXIN, web, listener);
    }

    public void shareWeixinFriends(Activity activity, UMWeb web, UMShareListener listener) {
        share(activity, SHARE_MEDIA.WEIXIN_CIRCLE, web, listener);
    }

    public void shareQq(Activity activity, UMWeb web, UMShareListener listener) {
        share(activity, SHARE_MEDIA.QQ, web, listener);
    }

    private void share(Activity activity, SHARE_MEDIA platform, UMWeb web, UMShareListener listener) {
        new ShareAction(activity).setPlatform(platform).withMedia(web)
                .setCallback(listener != null ? listener : toastListener).share();
    }

    /**
     * Shows a toast only on success or error; start and cancel stay silent. It reads context only
     * when a callback fires, which is after the constructor has set it.
     */
    private final UMShareListener toastListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.showToast(context, context.getString(R.string.share_success));
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.showToast(context, context.getString(R.string.share_fail));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };
}
