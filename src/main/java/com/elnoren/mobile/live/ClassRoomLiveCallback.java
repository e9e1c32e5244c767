package com.elnoren.mobile.live;

/**
 * What the live controller tells a classroom screen that hosts it.
 */
public interface ClassRoomLiveCallback {

    void onWindowChanged(WindowStyle windowStyle, int windowLeftMargin, int windowTopMargin);

    /** The host pressed the window's back button: the classroom asks whether to leave. */
    void onExitRequested();

    /** The host's live window was closed. */
    void onCloseRequested();
}
