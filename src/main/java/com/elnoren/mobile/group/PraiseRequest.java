package com.elnoren.mobile.group;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.common.ExecutorProvider;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.task.AsyncTaskListener;
import com.fanzhou.to.TData;
import com.fanzhou.util.NetworkUtils;

import java.io.IOException;

/**
 * Sends a praise (or its taking back) to the URL given, off the main thread; the listener hears
 * the start and gets the server's reply (result 0 when the request failed) on the main thread.
 */
public class PraiseRequest {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AsyncTaskListener listener;

    public PraiseRequest(Context context) {
    }

    public void setListener(AsyncTaskListener listener) {
        this.listener = listener;
    }

    public void start(final String[] urls) {
        if (listener != null) {
            listener.onPreExecute();
        }
        ExecutorProvider.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                TData<?> reply;
                try {
                    reply = JsonHelper.getInstance().fromJson(NetworkUtils.fetchString(urls[0]), TData.class);
                } catch (IOException | RuntimeException e) {
                    reply = null;
                }
                final TData<?> result = reply != null ? reply : new TData<Object>();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPostExecute(result);
                        }
                    }
                });
            }
        });
    }
}
