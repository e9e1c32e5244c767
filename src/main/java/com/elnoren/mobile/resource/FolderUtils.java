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

    /** The folder's FolderInfo; an empty one when the resource is not a folder. */
    public static FolderInfo toFolderInfo(Resource resource) {
        FolderInfo info = getFolderInfo(resource);
        return info == null ? new FolderInfo() : info;
    }
}
