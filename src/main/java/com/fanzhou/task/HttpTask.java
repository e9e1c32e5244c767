package com.fanzhou.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elnoren.mobile.R;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.to.TMsg;
import com.fanzhou.util.HttpUtils;
import com.fanzhou.util.NetworkUtils;
import com.google.gson.reflect.TypeToken;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * Fetches a URL off the main thread (a form POST when parameters are given, else a GET) and reads
 * the JSON reply as a {@link TMsg} of the given type; a request that fails answers a TMsg with
 * result 0 and the network error as its message.
 */
public class HttpTask<T> extends AsyncTask<Void, Object, TMsg<T>> {

    private static final String TAG = "HttpTask";

    private final Context context;
    private final String url;
    private final List<? extends NameValuePair> params;
    private final Class<T> type;
    private final AsyncTaskListener listener;

    public HttpTask(Context context, String url, Class<T> type, AsyncTaskListener listener) {
        this(context, url, null, type, listener);
    }

    public HttpTask(Context context, String url, List<? extends NameValuePair> params, Class<T> type,
                    AsyncTaskListener listener) {
        this.context = context.getApplicationContext();
        this.url = url;
        this.params = params;
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onPreExecute();
    }

    @Override
    protected TMsg<T> doInBackground(Void... ignored) {
        try {
            String reply = params == null ? NetworkUtils.fetchString(url) : HttpUtils.post(url, params);
            TMsg<T> msg = JsonHelper.getInstance().fromJson(reply,
                    TypeToken.getParameterized(TMsg.class, type).getType());
            if (msg != null) {
                return msg;
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot load " + url, e);
        }
        TMsg<T> failed = new TMsg<>();
        failed.setErrorMsg(context.getString(R.string.network_error));
        return failed;
    }

    @Override
    protected void onPostExecute(TMsg<T> result) {
        listener.onPostExecute(result);
    }
}
