package com.elnoren.mobile.group;

import android.content.Context;

/**
 * Addresses of the server's images at the size a screen needs.
 */
public final class ImageUrlUtils {

    private static final int SIZE = 256;

    private ImageUrlUtils() {
    }

    /** The image at its full size: the address without a size query. */
    public static String getOriginalImageUrl(String url) {
        int query = url.indexOf('?');
        return query < 0 ? url : url.substring(0, query);
    }

    /** The image at 256 by 256 pixels. */
    public static String getSizedUrl(Context context, String url) {
        return url + (url.contains("?") ? "&" : "?") + "w=" + SIZE + "&h=" + SIZE;
    }
}
