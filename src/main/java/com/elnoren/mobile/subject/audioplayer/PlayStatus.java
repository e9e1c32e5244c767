package com.elnoren.mobile.subject.audioplayer;

import java.io.Serializable;

/**
 * What the audio player is doing: which list (source type) and item (media id), and its state.
 */
public class PlayStatus implements Serializable {

    private int sourceType;
    private String mediaId;
    private ControlConfig controlConfig;

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public ControlConfig getControlConfig() {
        return controlConfig;
    }

    public void setControlConfig(ControlConfig controlConfig) {
        this.controlConfig = controlConfig;
    }
}
