/*
 * Keeps one shared parameter set, filled once in the private constructor, that every caller of
 * getHttpParams receives.
 */
package com.calvodor.sdkbase.http;

import org.apache.http.HttpVersion;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The HTTP parameters the SDK's requests share: HTTP/1.1, UTF-8.
 */
public final class HttpParamsProvider {

    private static final HttpParamsProvider instance = new HttpParamsProvider();

    private final HttpParams params = new BasicHttpParams();

    private HttpParamsProvider() {
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
    }

    public static HttpParamsProvider getInstance() {
        return instance;
    }

    /**
     * Returns the live object, not a copy, so a change made through it is seen by all callers.
     */
    public HttpParams getHttpParams() {
        return params;
    }
}
