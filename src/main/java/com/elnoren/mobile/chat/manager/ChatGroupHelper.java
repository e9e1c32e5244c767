package com.elnoren.mobile.chat.manager;

import android.os.AsyncTask;

import com.fanzhou.task.TaskCallback;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONObject;

/** Changes a chat group on the IM server. */
public class ChatGroupHelper {

    /** Gives the group the ext as its description; the callback, if any, hears whether that was done. */
    public void updateGroupInfo(final String groupId, final JSONObject ext, final TaskCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    EMClient.getInstance().groupManager().changeGroupDescription(groupId, ext.toString());
                    return true;
                } catch (HyphenateException e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean done) {
                if (callback != null) {
                    callback.onPostExecute(done);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
