package com.elnoren.mobile.live;

/**
 * What the streamer tells its controller.
 */
public interface ControlCallback {

    /** The camera is ready again: pushing may go on. */
    void resumePush();

    /** The user switched cameras: 0 the front one, 1 the back one. */
    void saveCameraStatus(int status);

    void onPushStatusChanged(LiveStreamer.PushStatus status, String message);

    void onBack();

    void onShareClick();

    void onWindowSizeChanged(WindowStyle style, int windowWidth, int windowHeight);
}
