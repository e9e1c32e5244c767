package com.fanzhou.task;

import android.content.Context;

import com.fanzhou.to.TData;

/**
 * A {@link DataLoadTask} typed by what its reply carries: the listener gets a {@link TData} of T.
 */
public class LoadDataTask<T> extends DataLoadTask<TData<T>> {

    public LoadDataTask(Context context, String url, Class<T> type, AsyncTaskListener listener) {
        super(context, url, type, listener);
    }
}
