/*
 * Carries a notebook's cid, name and opened state for a folder list; the class has only setters,
 * so nothing here reads them back.
 */
package com.elnoren.mobile.note;

/**
 * A notebook as a folder picker lists it.
 */
public class FolderItem {

    private String cid;
    private String folderName;
    private int openedState;

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }
}
