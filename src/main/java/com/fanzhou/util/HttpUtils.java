package com.fanzhou.util;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

import java.io.IOException;
import java.util.List;

/**
 * Plain HTTP requests that answer the reply's body.
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    /** The body of the reply to a form POST of the parameters to the URL. */
    public static String post(String url, List<? extends NameValuePair> params) throws IOException {
        return NetworkUtils.postMultipart(url, new UrlEncodedFormEntity(params, "UTF-8"));
    }
}
