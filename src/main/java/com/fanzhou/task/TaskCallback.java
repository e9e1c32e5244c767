package com.fanzhou.task;

/**
 * A task listener that only needs the result; start and progress do nothing until overridden.
 */
public abstract class TaskCallback implements AsyncTaskListener {

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onUpdateProgress(Object progress) {
    }
}
