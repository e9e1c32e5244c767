package com.elnoren.mobile.resource;

/**
 * Reads folders of the course list.
 */
public final class FolderUtils {

    private FolderUtils() {
    }

    /** The folder's FolderInfo, or null when the resource is not a folder. */
    public static FolderInfo getFolderInfo(Resource resource) {
        Object contents = resource.getContents();
        return contents instanceof FolderInfo ? (FolderInfo) contents : null;
    }
}
