/*
 * Maps a resource's category id to the model class its JSON content is parsed into, for the kinds
 * Resource itself does not parse. Nothing is cached here.
 */
package com.elnoren.mobile.resource;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.fanzhou.common.JsonHelper;

/**
 * Reads the content of a resource by its category id: folders and courses as Resource reads
 * them, the other kinds into their own types; null for an unknown kind or unreadable content.
 */
public final class ResourceContentUtils {

    public static final String CATA_WEB = "100000001";
    public static final String CATA_APP = "100000003";
    public static final String CATA_RSS = "100000004";
    public static final String CATA_VIDEO = "100000005";
    public static final String CATA_REGION = "100000006";
    public static final String CATA_YUNPAN = "100000009";
    public static final String CATA_TOPIC = "100000010";
    public static final String CATA_NOTE = "100000011";

    private ResourceContentUtils() {
    }

    public static Object parseContent(Resource resource) {
        String cataid = resource.getCataid();
        Class<?> type = CATA_WEB.equals(cataid) ? ResWeb.class
                : CATA_APP.equals(cataid) ? AppInfo.class
                : CATA_RSS.equals(cataid) ? RssChannelInfo.class
                : CATA_VIDEO.equals(cataid) ? ResVideo.class
                : CATA_REGION.equals(cataid) ? Region.class
                : CATA_YUNPAN.equals(cataid) ? YunPan.class
                : CATA_TOPIC.equals(cataid) ? ResTopic.class
                : CATA_NOTE.equals(cataid) ? ResNote.class : null;
        // Folders, courses and any unlisted or null cataid fall back to Resource.getContents,
        // which caches its result and returns null for kinds it does not know.
        if (type == null) {
            return resource.getContents();
        }
        try {
            // Parsed again on every call, unlike getContents. Null content gives null, and a JSON
            // error is caught below and also gives null.
            return resource.getContent() == null ? null : JsonHelper.getInstance().fromJson(resource.getContent(), type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
