package com.fanzhou.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fanzhou.common.JsonHelper;
import com.fanzhou.to.TData;
import com.fanzhou.util.NetworkUtils;
import com.google.gson.reflect.TypeToken;


/**
 * Fetches a URL (the one given to execute, else the one given here) off the main thread and reads the reply as a {@link TData} of the given type;
 * the listener gets it, or null when the fetch or the reading failed.
 */
public class LoadDataTask<T> extends AsyncTask<String, Object, TData<T>> {

    private static final String TAG = "LoadDataTask";

    private final String url;
    private final Class<T> type;
    private final AsyncTaskListener listener;

    public LoadDataTask(Context context, String url, Class<T> type, AsyncTaskListener listener) {
        this.url = url;
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onPreExecute();
    }

    @Override
    protected TData<T> doInBackground(String... urls) {
        String from = urls.length > 0 ? urls[0] : url;
        try {
            return JsonHelper.getInstance().fromJson(NetworkUtils.fetchString(from),
                    TypeToken.getParameterized(TData.class, type).getType());
        } catch (Exception e) {
            Log.w(TAG, "cannot load " + from, e);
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
