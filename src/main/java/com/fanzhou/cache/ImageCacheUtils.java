package com.fanzhou.cache;

import com.elnoren.util.AppConstants;
import com.elnoren.util.HashUtils;

import java.io.File;

/**
 * Where the app keeps a local copy of an image of the server.
 */
public final class ImageCacheUtils {

    private ImageCacheUtils() {
    }

    /** The cache file for the image at url (its folder is made when missing). */
    public static String getCacheFilePath(String url) {
        File dir = new File(AppConstants.DATA_DIR, "imagecache");
        dir.mkdirs();
        return new File(dir, HashUtils.hash(url)).getAbsolutePath();
    }
}
