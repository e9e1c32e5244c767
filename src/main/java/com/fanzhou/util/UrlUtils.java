/*
 * Splits a URL's query into decoded names, each with its values in the order they appear.
 */
package com.fanzhou.util;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads URLs.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /** The URL's query parameters, decoded, each name with all its values in order. */
    public static Map<String, List<String>> parseQuery(URL url) throws UnsupportedEncodingException {
        // LinkedHashMap keeps the names in first-appearance order; "a=1&b&a=2" gives {a=[1, 2],
        // b=[""]}.
        Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        String query = url.getQuery();
        // With no query the map is empty; a bare "?" gives an empty query, which yields one empty
        // name with an empty value.
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // URLDecoder turns '+' into a space and throws IllegalArgumentException on a malformed
            // % escape.
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!params.containsKey(name)) {
                params.put(name, new ArrayList<String>());
            }
            params.get(name).add(value);
        }
        return params;
    }
}
