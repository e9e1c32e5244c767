package com.fanzhou.cache;

import com.elnoren.util.AppConstants;

/**
 * Where a fetched image is kept on this device: one file per address.
 */
public final class ImageCacheUtil {

    private ImageCacheUtil() {
    }

    public static String getCachePath(String url) {
        return AppConstants.DATA_DIR + "/images/" + Integer.toHexString(String.valueOf(url).hashCode()) + ".jpg";
    }
}
