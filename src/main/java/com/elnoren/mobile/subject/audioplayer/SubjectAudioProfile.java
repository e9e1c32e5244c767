package com.elnoren.mobile.subject.audioplayer;

import java.io.Serializable;

/**
 * One audio of a list a page plays: its media id and address.
 */
public class SubjectAudioProfile implements Serializable {

    private String mediaId;
    private String url;

    public String getMediaId() {
        return mediaId;
    }

    public String getUrl() {
        return url;
    }
}
