/*
 * Provides one shared HttpCallback whose methods do nothing, for callers that need a callback
 * object but ignore progress and results.
 */
package com.calvodor.sdkbase.core;

import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.Result;

/**
 * Dummy {@link HttpCallback} implementation.
 */
public final class NoopHttpCallback implements HttpCallback {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final NoopHttpCallback instance = new NoopHttpCallback();

    /**      
     * Create a NoopHttpCallback instance. Only invoked in this class.
     */
    private NoopHttpCallback() {
        super();
    }

    public static NoopHttpCallback getInstance() {
        return instance;
    }

    @Override
    public final void onThreadProgress(Progress progress) {
    }

    @Override
    public final void onThreadResponse(Result hs) {
        int state = SdkStatus.state;
    }

}
