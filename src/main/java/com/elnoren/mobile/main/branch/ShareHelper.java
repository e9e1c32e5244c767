/*
 * Builds a share panel for an activity and carries out the target the user picks. share() passes
 * the option map from buildShareOptions to a SharePopup, whose listener matches the chosen title
 * against the same string resources and routes to a share, browser or clipboard action. Every
 * action gets its link from buildShareUrl, which puts the given url and the signed-in user's id on
 * a server address. The web-page shares also add an appId and a title, description and thumbnail
 * through buildShareWebPage. The popup is dismissed shortly after any choice.
 */
package com.elnoren.mobile.main.branch;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.elnoren.core.ResourceUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.Forwarder;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.AppConfig;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

public class ShareHelper {

    private Activity activity;

    private Forwarder forwarder;

    private SharePopup shareDialog;

    public ShareHelper(Activity activity) {
        this.activity = activity;
        this.forwarder = new Forwarder(activity);
        // Handler() binds to the constructing thread's looper, so the helper should be built on
        // the main thread for the delayed dismiss to reach the popup.
        this.handler = new Handler();
    }

    public void share() {
        // An empty url still gives a full link, because buildShareUrl encodes it to an empty
        // qrcode value and keeps the uid.
        share("");
    }

    public void share(final String url) {
        LinkedHashMap<String, Integer> options = buildShareOptions();
        // Nothing is shown when an override returns no options.
        if (options == null || options.isEmpty()) {
            return;
        }
        shareDialog = new SharePopup(false, true);
        shareDialog.setShareListener(new SharePopup.ShareTargetListener() {
            @Override
            public void onShareTargetSelected(String title) {
                // Matching is by display title, so these checks must use the same string resources
                // as buildShareOptions. A title that matches none still reaches the dismiss below.
                if (StringUtils.isEqual(title, activity.getString(R.string.share_weixin))) {
                    shareToWeixin(url);
                } else if (StringUtils.isEqual(title, activity.getString(R.string.share_weixin_friedn))) {
                    shareToWeixinFriends(url);
                } else if (StringUtils.isEqual(title, activity.getString(R.string.share_qq))) {
                    shareToQq(url);
                } else if (StringUtils.isEqual(title, activity.getString(R.string.share_browser))) {
                    openInBrowser();
                } else if (StringUtils.isEqual(title, activity.getString(R.string.share_copylink))) {
                    copyToClipboard(buildShareUrl(url));
                }
                // Dismissal is posted 30 ms later rather than run inside the click callback. It is
                // skipped if the activity is already finishing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) {
                            shareDialog.dismiss();
                        }
                    }
                }, 30);
            }
        });
        View root = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        shareDialog.show(activity, root, options);
    }

    private Handler handler;

    /**
     * Keys are display titles and values are drawable ids, and insertion order sets the panel
     * order. This method is protected so subclasses can change the set, and the browser branch in
     * share is reached only if an override adds that title.
     */
    protected LinkedHashMap<String, Integer> buildShareOptions() {
        LinkedHashMap<String, Integer> options = new LinkedHashMap<>();
        options.put(activity.getString(R.string.share_weixin), R.drawable.ic_forward_weixin);
        options.put(activity.getString(R.string.share_weixin_friedn), R.drawable.ic_forward_wx_friends);
        options.put(activity.getString(R.string.share_qq), R.drawable.ic_forward_qq);
        options.put(activity.getString(R.string.share_copylink), R.drawable.share_copy_link);
        return options;
    }

    private void shareToWeixin(String url) {
        UMWeb shareWebPage = buildShareWebPage(url);
        // A null page means buildShareUrl gave an empty link, so the user sees a failure toast and
        // nothing is forwarded.
        if (shareWebPage == null) {
            ToastUtil.showToast(activity, activity.getString(R.string.share_fail));
            return;
        }
        forwarder.shareWeixin(activity, shareWebPage, null);
    }

    private void shareToWeixinFriends(String url) {
        UMWeb shareWebPage = buildShareWebPage(url);
        if (shareWebPage == null) {
            ToastUtil.showToast(activity, activity.getString(R.string.share_fail));
            return;
        }
        forwarder.shareWeixinFriends(activity, shareWebPage, null);
    }

    private void shareToQq(String url) {
        UMWeb shareWebPage = buildShareWebPage(url);
        if (shareWebPage == null) {
            ToastUtil.showToast(activity, activity.getString(R.string.share_fail));
            return;
        }
        forwarder.shareQq(activity, shareWebPage, null);
    }

    private UMWeb buildShareWebPage(String url) {
        String wxUrl = url;
        wxUrl = buildShareUrl(wxUrl);
        if (StringUtils.isEmpty(wxUrl)) {
            return null;
        }
        // buildShareUrl's format holds a literal '?', so the appId is joined with '&'. For
        // example, server?qrcode=&uid=42 becomes server?qrcode=&uid=42&appId=<appId>.
        if (wxUrl.contains("?")) {
            wxUrl += "&appId=" + AppConfig.appId;
        } else {
            wxUrl += "?appId=" + AppConfig.appId;
        }
        UMWeb web = new UMWeb(wxUrl);
        web.setTitle(activity.getString(R.string.share_app_title));
        web.setDescription(activity.getString(R.string.share_app_content));
        web.setThumb(new UMImage(activity, ResourceUtil.getDrawableId(activity, "ic_share_logo")));
        return web;
    }

    private String buildShareUrl(String url) {
        UserInfo userInfo = LoginManager.getInstance(activity).getUserInfo();
        try {
            // Percent-encoding keeps the url as one query value; for example, "a b/c" becomes
            // "a+b%2Fc". If encoding throws, the raw url is used.
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String wxUrl = String.format(com.elnoren.mobile.ApiUrls.getServer() + "?qrcode=%s&uid=%s", url, userInfo.getId());
        return wxUrl;
    }

    private void copyToClipboard(String text) {
        // Blank text shows a toast and leaves the clipboard unchanged.
        if (StringUtils.isBlank(text)) {
            ToastUtil.showToast(activity, activity.getString(R.string.copy_content_null));
        } else {
            ClipboardManager cbm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cbm.setPrimaryClip(ClipData.newPlainText(null, text));
            ToastUtil.showToast(activity, activity.getString(R.string.copy_success));
        }
    }

    private void openInBrowser() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // This opens the link built from an empty url, not the url given to share, and a chooser
        // lets the user pick the app.
        Uri contentUrl = Uri.parse(buildShareUrl(""));
        intent.setData(contentUrl);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.choose_browser)));
    }
}
