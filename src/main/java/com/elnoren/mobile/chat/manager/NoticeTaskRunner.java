/*
 * Fetches the chat's unviewed-activity URL on the AsyncTask thread pool and parses the reply's
 * data object into a NoFinishActiveInfo with JsonHelper. The result goes to the callback in
 * onPostExecute. A null reply, a missing data object or any parse error yields null.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.NoFinishActiveInfo;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.util.HttpUtils;

import org.json.JSONObject;

/** Loads what a chat's banner tells of. */
public class NoticeTaskRunner {

    /** Hands the chat's unviewed activities (a NoFinishActiveInfo, or null) to the callback, on the main thread. */
    public void loadNoFinishActive(Context context, final String chatId, final TaskCallback callback) {
        final String url = ApiUrls.getNoFinishActiveUrl(context, chatId);
        new AsyncTask<Void, Void, NoFinishActiveInfo>() {
            @Override
            protected NoFinishActiveInfo doInBackground(Void... params) {
                String json = HttpUtils.get(url);
                try {
                    // A null reply short-circuits to a null data object. A reply without data,
                    // such as {}, also gives null here.
                    JSONObject data = json == null ? null : new JSONObject(json).optJSONObject("data");
                    if (data != null) {
                        // Serialises data again so JsonHelper maps only the inner object, not the
                        // envelope around it.
                        return JsonHelper.getInstance().fromJson(data.toString(), NoFinishActiveInfo.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(NoFinishActiveInfo info) {
                callback.onPostExecute(info);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
