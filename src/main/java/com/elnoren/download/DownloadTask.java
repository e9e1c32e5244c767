/*
 * Holds a fixed key, URL and path, plus state that the download thread writes and other threads
 * read. The progress and stop fields are volatile, and the listener list tolerates changes while
 * it is being iterated.
 */
package com.elnoren.download;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One file fetched from a URL into a path, and the listeners that hear it.
 */
public class DownloadTask {

    private final String key;
    private final String url;
    private final String path;
    /**
     * Copy-on-write, so the main thread can iterate while another thread adds or removes
     * listeners.
     */
    final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
    volatile boolean stopped;
    volatile long completeSize;
    /**
     * -1 when the server sends no length.
     */
    volatile long totalSize;

    DownloadTask(String key, String url, String path) {
        this.key = key;
        this.url = url;
        this.path = path;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public long getCompleteSize() {
        return completeSize;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
