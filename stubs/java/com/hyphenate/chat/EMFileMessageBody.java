package com.hyphenate.chat;

import java.io.File;

/**
 * Stand-in for the Hyphenate IM SDK: a file on this device; once sent, the stand-in's store
 * serves it back under its remote address (a file: URL of the stored copy).
 */
public class EMFileMessageBody extends EMMessageBody {

    private String localUrl;
    private String remoteUrl;

    public EMFileMessageBody(File file) {
        this.localUrl = file == null ? null : file.getAbsolutePath();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }
}
