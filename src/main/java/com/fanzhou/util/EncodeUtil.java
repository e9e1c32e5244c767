package com.fanzhou.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes text for a URL.
 */
public final class EncodeUtil {

    private EncodeUtil() {
    }

    /** The text URL-encoded as UTF-8; null gives "". */
    public static String encode(String text) {
        try {
            return text == null ? "" : URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
