package com.fanzhou.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fanzhou.common.JsonHelper;
import com.fanzhou.to.TData;
import com.fanzhou.util.NetworkUtils;
import com.google.gson.reflect.TypeToken;


/**
 * Fetches a URL off the main thread and reads the reply as a {@link TData} of the given type;
 * the listener gets it, or null when the fetch or the reading failed.
 */
public class LoadDataTask<T> extends AsyncTask<String, Object, TData<T>> {

    private static final String TAG = "LoadDataTask";

    private final Class<T> type;
    private final AsyncTaskListener listener;

    public LoadDataTask(Context context, String url, Class<T> type, AsyncTaskListener listener) {
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onPreExecute();
    }

    @Override
    protected TData<T> doInBackground(String... urls) {
        try {
            return JsonHelper.getInstance().fromJson(NetworkUtils.fetchString(urls[0]),
                    TypeToken.getParameterized(TData.class, type).getType());
        } catch (Exception e) {
            Log.w(TAG, "cannot load " + urls[0], e);
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        listener.onUpdateProgress(values[0]);
    }

    @Override
    protected void onPostExecute(TData<T> result) {
        listener.onPostExecute(result);
    }
}
