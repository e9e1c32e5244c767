package com.calvodor.sdkbase;

/**
 * How far an upload has got: the request's kind and id and the percent sent.
 */
public class Progress {

    public final int type;
    public final String requesterId;
    public final int progress;

    public Progress(int type, String requesterId, int progress) {
        this.type = type;
        this.requesterId = requesterId;
        this.progress = progress;
    }
}
