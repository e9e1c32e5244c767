package com.elnoren.mobile.common;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The thread pools background work runs on.
 */
public final class ExecutorProvider {

    /** The shared pool for short tasks. */
    public static final Executor DEFAULT_EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;

    private ExecutorProvider() {
    }

    public static Executor getExecutor() {
        return DEFAULT_EXECUTOR;
    }

    /** A pool of its own that runs one task at a time, in order. */
    public static Executor newExecutor() {
        return createExecutor(1, 1, 30);
    }

    /** A pool of its own; idle threads above the core size end after keepAliveSeconds. */
    public static Executor createExecutor(int coreSize, int maxSize, int keepAliveSeconds) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(maxSize, maxSize, keepAliveSeconds, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(coreSize < maxSize);
        return executor;
    }
}
