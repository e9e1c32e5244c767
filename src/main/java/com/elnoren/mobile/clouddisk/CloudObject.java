package com.elnoren.mobile.clouddisk;

/**
 * A stored object behind a disk path, as the server answers it (read by Gson): its object id and
 * download address; either is empty while the server still prepares the file.
 */
public class CloudObject {

    private String objectid;
    private String download;

    public String getObjectid() {
        return objectid;
    }

    public String getDownload() {
        return download;
    }
}
