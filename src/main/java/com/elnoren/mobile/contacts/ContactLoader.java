/*
 * Runs one AsyncTask per call on the shared pool, so several loads can run at once and finish in
 * any order. The listener is read when each callback fires, so a listener set or cleared after
 * startLoad still takes effect. Contacts come back only from a reply with result 1 and a list
 * under msg. Every other outcome, including a network or parse error, gives an empty list rather
 * than null.
 */
package com.elnoren.mobile.contacts;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.ApiUrls;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.task.AsyncTaskListener;
import com.fanzhou.to.TList;
import com.fanzhou.util.NetworkUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Loads the logged-in user's contacts from the server, those matching a key (all of them for
 * none). The listener hears the start and then the list (empty when it cannot be had).
 */
public class ContactLoader {

    private final Context context;
    /**
     * May be null; the load then runs without telling anyone.
     */
    private AsyncTaskListener listener;

    public ContactLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setTaskListener(AsyncTaskListener listener) {
        this.listener = listener;
    }

    /** params[0]: the key, or null. */
    public void startLoad(String[] params) {
        // An empty array loads with no key, the same as passing null.
        final String key = params.length > 0 ? params[0] : null;
        new AsyncTask<Void, Void, List<ContactPersonInfo>>() {
            @Override
            protected void onPreExecute() {
                if (listener != null) {
                    listener.onPreExecute();
                }
            }

            @Override
            protected List<ContactPersonInfo> doInBackground(Void... voids) {
                try {
                    JSONObject reply = new JSONObject(NetworkUtils.fetchString(
                            ApiUrls.getContactsUrl(ApiUrls.getUid(context), key)));
                    if (reply.optInt("result") == 1) {
                        // The contacts sit in a list wrapper inside msg, so the generic type is
                        // built as TList of ContactPersonInfo for the parser.
                        TList<ContactPersonInfo> list = JsonHelper.getInstance().fromJson(
                                reply.getJSONObject("msg").toString(),
                                TypeToken.getParameterized(TList.class, ContactPersonInfo.class).getType());
                        if (list.getList() != null) {
                            return list.getList();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A fresh empty list, so the listener always receives a list it can iterate.
                return new ArrayList<>();
            }

            @Override
            protected void onPostExecute(List<ContactPersonInfo> contacts) {
                if (listener != null) {
                    listener.onPostExecute(contacts);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
