package com.fanzhou.task;

import android.content.Context;

import com.fanzhou.to.TData;

/**
 * Fetches its URL off the main thread and reads the JSON reply as a TData of the given type; a
 * fetch that fails answers a TData with result 0.
 */
public class JsonTask<T> extends LoadDataTask<T> {

    public JsonTask(Context context, String url, Class<T> type, TaskCallback callback) {
        super(context, url, type, callback);
    }

    @Override
    protected TData<T> doInBackground(String... urls) {
        TData<T> data = super.doInBackground(urls);
        return data != null ? data : new TData<T>();
    }
}
