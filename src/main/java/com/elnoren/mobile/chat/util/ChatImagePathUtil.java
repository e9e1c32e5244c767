package com.elnoren.mobile.chat.util;

import com.fanzhou.cache.ImageCacheUtils;

/**
 * Where a received chat image's thumbnail is kept on this device.
 */
public final class ChatImagePathUtil {

    private ChatImagePathUtil() {
    }

    public static String getThumbnailPath(String thumbnailUrl) {
        return ImageCacheUtils.getCacheFilePath("thumb:" + thumbnailUrl);
    }
}
