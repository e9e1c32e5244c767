/*
 * Fetches the splash ad on a background thread and opens DoodleActivity with it on the UI thread.
 * show returns at once; the reply is parsed as JSON, checked for result 1, its data object mapped
 * by Gson to DoodleData, and firstAd picks the ad. A network or parse failure, or no ad with
 * images, ends the thread with no screen opened.
 */
package com.elnoren.mobile.activity;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.util.ImageLoader2;
import com.fanzhou.util.NetworkUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Starts the splash ad: asks the server for the ads of the user's unit that are shown now and,
 * when one has images, opens DoodleActivity with it over the screen that asked.
 */
public final class DoodleLoader {

    private DoodleLoader() {
    }

    public static void show(final Activity activity) {
        UserInfo user = LoginManager.getInstance(activity).getUserInfo();
        // With no logged-in user there is no id or unit to ask about, so nothing is fetched.
        if (user == null) {
            return;
        }
        final String url = ApiUrls.getDoodleUrl(user.getId(), user.getUnitId());
        // The anonymous Runnable keeps a reference to the activity until the reply has been
        // handled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Ad ad;
                try {
                    JSONObject reply = new JSONObject(NetworkUtils.fetchString(url));
                    // Any result other than 1 means no ad, including a missing field, which optInt
                    // reads as 0.
                    if (reply.optInt("result") != 1) {
                        return;
                    }
                    ad = firstAd(new Gson().fromJson(reply.getJSONObject("data").toString(), DoodleData.class));
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (ad != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The screen that asked may have closed while the request ran; when
                            // ImageLoader2.isFinishing reports it so, nothing is opened.
                            if (!ImageLoader2.isFinishing(activity)) {
                                Intent intent = new Intent(activity, DoodleActivity.class);
                                intent.putExtra(DoodleActivity.AD_EXTRA_KEY, ad);
                                activity.startActivity(intent);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private static Ad firstAd(DoodleData data) {
        if (data != null && data.getAd() != null) {
            for (Ad ad : data.getAd()) {
                // Order in the reply decides: for ads with [no images, 2 images, 1 image], the
                // second is returned.
                if (ad.getImgs() != null && !ad.getImgs().isEmpty()) {
                    return ad;
                }
            }
        }
        return null;
    }
}
