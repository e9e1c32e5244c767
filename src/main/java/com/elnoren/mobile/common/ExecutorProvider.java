package com.elnoren.mobile.common;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared pool for background work (loads from the databases and the server).
 */
public final class ExecutorProvider {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    private ExecutorProvider() {
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
