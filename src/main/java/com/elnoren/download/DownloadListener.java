package com.elnoren.download;

import android.content.Context;

/**
 * Hears one download task, keyed by the name it was added under. Every call but onCheck (on the
 * download thread) comes on the main thread.
 */
public interface DownloadListener {

    /** The task has been queued. */
    void onStart(String key);

    /** The transfer is about to write the target file. */
    void onPrepare(String key);

    /**
     * The target file is already there: true keeps it and ends the task as completed, false
     * downloads it again.
     */
    boolean onCheck(String key, Context context, long completeSize, long totalSize);

    void onProgress(String key, long completeSize, long totalSize, long speed);

    /** The whole file is at the target path. */
    void onCompleted(String key);

    void onError(String key, Throwable e);

    /** The task was stopped before it ended; the partial file is gone. */
    void onPause(String key);

    /** No task of the downloader is left running. */
    void onFinishAll();
}
