package com.elnoren.mobile.resource;

/**
 * The content of a folder of the course list: its id (the cfid its items carry; -1 for the
 * top of the tree) and its name.
 */
public class FolderInfo {

    private long cfid;
    private String folderName;
    private String logopath;

    public FolderInfo() {
    }

    public FolderInfo(long cfid, String folderName) {
        this.cfid = cfid;
        this.folderName = folderName;
    }

    public long getCfid() {
        return cfid;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /** The folder's icon. */
    public String getLogopath() {
        return logopath;
    }
}
