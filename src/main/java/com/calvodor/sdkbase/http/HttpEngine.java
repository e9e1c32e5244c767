package com.calvodor.sdkbase.http;

/**
 * The SDK's HTTP engine, one per process; the request queue and the message fetcher run the
 * requests it is given.
 */
final class HttpEngine {

    private static final HttpEngine instance = new HttpEngine();

    private HttpEngine() {
    }

    static HttpEngine getInstance() {
        return instance;
    }
}
