package com.elnoren.mobile.common;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * The executor the app's background lookups share.
 */
public final class ExecutorProvider {

    private ExecutorProvider() {
    }

    public static Executor getExecutor() {
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }
}
