package com.calvodor.sdkbase;

/**
 * Hears a request's outcome and upload progress, on the thread that ran the request.
 */
public interface HttpCallback {

    void onThreadResponse(Result result);

    void onThreadProgress(Progress progress);
}
