package com.fanzhou.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fanzhou.common.JsonHelper;
import com.fanzhou.to.TMsg;
import com.fanzhou.util.NetworkUtils;
import com.google.gson.reflect.TypeToken;

/**
 * Fetches a URL off the main thread and reads the reply as a {@link TMsg} whose msg is of the given
 * type; the listener gets it, or a TMsg with result 0 when the fetch or the reading failed.
 */
public class DataLoadTask<T> extends AsyncTask<String, Object, TMsg<T>> {

    private static final String TAG = "DataLoadTask";

    private final String url;
    private final Class<T> type;
    private final AsyncTaskListener listener;

    public DataLoadTask(Context context, String url, Class<T> type, AsyncTaskListener listener) {
        this.url = url;
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onPreExecute();
    }

    @Override
    protected TMsg<T> doInBackground(String... urls) {
        String from = urls.length > 0 ? urls[0] : url;
        try {
            TMsg<T> msg = JsonHelper.getInstance().fromJson(NetworkUtils.fetchString(from),
                    TypeToken.getParameterized(TMsg.class, type).getType());
            if (msg != null) {
                return msg;
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot load " + from, e);
        }
        TMsg<T> failed = new TMsg<T>();
        failed.setErrorMsg("cannot load " + from);
        return failed;
    }

    @Override
    protected void onPostExecute(TMsg<T> result) {
        listener.onPostExecute(result);
    }
}
