package com.fanzhou.task;

/**
 * Hears a background task start, progress and finish (on the main thread).
 */
public interface AsyncTaskListener {

    default void onPreExecute() {
    }

    void onPostExecute(Object result);

    default void onUpdateProgress(Object progress) {
    }
}
