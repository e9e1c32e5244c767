/*
 * Fetches the flower data for a set of puids with one GET-style fetch on the shared executor, then
 * hands the parsed reply back on the main thread. Call setPuids first, then load. The listener's
 * onPreExecute runs at once on the calling thread, and onPostExecute runs later through the
 * main-looper handler.
 */
package com.elnoren.mobile.contacts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.task.AsyncTaskListener;
import com.fanzhou.to.TDataList;
import com.fanzhou.util.NetworkUtils;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

/**
 * Loads the flowers the users of some puids got, off the main thread; the listener gets a
 * TDataList of FriendFlowerData (null when the request failed) on the main thread.
 */
public class FriendFlowerRequest {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<String> puids;

    public FriendFlowerRequest(Context context) {
    }

    /**
     * load joins these with commas into the request URL; for example ["a", "b"] becomes "a,b".
     */
    public void setPuids(List<String> puids) {
        this.puids = puids;
    }

    public void load(final AsyncTaskListener listener) {
        // Called synchronously, before any network work is queued.
        listener.onPreExecute();
        final String url = ApiUrls.getFriendFlowerUrl(TextUtils.join(",", puids));
        ExecutorProvider.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                TDataList<FriendFlowerData> reply;
                // Fetching and parsing both happen on the executor thread. Gson maps the reply
                // into TDataList<FriendFlowerData> through the TypeToken's generic type.
                try {
                    reply = JsonHelper.getInstance().fromJson(NetworkUtils.fetchString(url),
                            new TypeToken<TDataList<FriendFlowerData>>() { }.getType());
                } catch (IOException | RuntimeException e) {
                    // An I/O failure or a runtime error while parsing both end up as a null result
                    // rather than an exception.
                    reply = null;
                }
                final TDataList<FriendFlowerData> result = reply;
                // Posts the result to the main looper, so the listener can touch views.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPostExecute(result);
                    }
                });
            }
        });
    }
}
