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

    /** The body of the reply to a GET of the URL, or null when it cannot be had. */
    public static String get(String url) {
        try {
            return NetworkUtils.fetchString(url);
        } catch (IOException e) {
            return null;
        }
    }

    /** The body of the reply to a GET of the URL with the parameters in its query, or null. */
    public static String getWithParams(String url, List<? extends NameValuePair> params) {
        StringBuilder query = new StringBuilder(url);
        for (NameValuePair param : params) {
            query.append(query.indexOf("?") < 0 ? '?' : '&').append(EncodeUtil.encode(param.getName()))
                    .append('=').append(EncodeUtil.encode(String.valueOf(param.getValue())));
        }
        return get(query.toString());
    }
}
