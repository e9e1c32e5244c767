package com.fanzhou.storage;

import com.elnoren.util.AppConstants;
import com.elnoren.util.HashUtils;

/**
 * Where downloaded files are cached: one file per URL under the app's cache folder.
 */
public final class PathUtil {

    private PathUtil() {
    }

    /** The cache file for a URL, named by the URL's hash and keeping its extension. */
    public static String getCachePath(String url) {
        String name = HashUtils.hash(url);
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int dot = path.lastIndexOf('.');
        if (dot > path.lastIndexOf('/') && path.length() - dot <= 6) {
            name += path.substring(dot);
        }
        return AppConstants.DATA_DIR + "/cache/" + name;
    }
}
