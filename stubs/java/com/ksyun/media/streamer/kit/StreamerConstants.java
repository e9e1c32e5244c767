package com.ksyun.media.streamer.kit;

/**
 * Stand-in for the KSY streamer SDK's constants: the info and error codes the app meets.
 */
public final class StreamerConstants {

    public static final int KSY_STREAMER_OPEN_STREAM_SUCCESS = 0;
    public static final int KSY_STREAMER_CAMERA_INIT_DONE = 1000;
    public static final int KSY_STREAMER_ERROR_CONNECT_FAILED = -2001;

    private StreamerConstants() {
    }
}
