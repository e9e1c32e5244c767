package com.elnoren.mobile.live;

/**
 * What the live controller tells the screen hosting it.
 */
public interface LiveCallback {

    /** The user's own live started pushing. */
    void onLiveStart(LiveParams live);

    /** The user's own live was closed. */
    void onLiveExit(LiveParams live);

    /** The live being watched was closed. */
    void onLiveBack(LiveParams live);

    /** The streamer's window changed its style. */
    void onWindowSizeChanged(WindowStyle windowStyle, int controllerHeight, int videoContainerHeight);

    /** The player's window changed its style. */
    void onPlayerWindowSizeChanged(WindowStyle windowStyle, int controllerHeight, int videoContainerHeight);
}
