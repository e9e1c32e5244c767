/*
 * Fetches a chat's attachment list over HTTP on a background thread and hands the parsed list to a
 * TaskCallback on the main thread. The reply must be a JSON object whose "data" field is an array,
 * which is parsed into Attachment objects. A missing reply, an absent array or any parse exception
 * all end as a null result, not a thrown error.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Attachment;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.util.HttpUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/** Loads what a course's chat has been given to hold: its attachments, oldest first. */
public class ChatAttachmentManager {

    private final Context context;

    public ChatAttachmentManager(Context context) {
        // Only the application context is kept, so the manager does not hold on to the activity it
        // was created from.
        this.context = context.getApplicationContext();
    }

    /** Hands the chat's attachments (null when they cannot be had) to the callback, on the main thread. */
    public void loadAttachments(final String chatId, final TaskCallback callback) {
        // THREAD_POOL_EXECUTOR lets this load run beside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        new AsyncTask<Void, Void, List<Attachment>>() {
            @Override
            protected List<Attachment> doInBackground(Void... params) {
                String json = HttpUtils.get(ApiUrls.getChatAttachmentsUrl(chatId));
                try {
                    // A null reply and a reply without a "data" array both leave data null;
                    // malformed JSON throws into the catch below.
                    JSONArray data = json == null ? null : new JSONObject(json).optJSONArray("data");
                    if (data != null) {
                        // The anonymous TypeToken captures List<Attachment> as a runtime Type, so
                        // the elements are built as Attachment objects.
                        return JsonHelper.getInstance().fromJson(data.toString(),
                                new TypeToken<List<Attachment>>() { }.getType());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<Attachment> attachments) {
                // Runs on the main thread; callback must not be null, since it is called without a
                // check.
                callback.onPostExecute(attachments);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
