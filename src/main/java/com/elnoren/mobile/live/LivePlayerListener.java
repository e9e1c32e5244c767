package com.elnoren.mobile.live;

/**
 * What a player view tells its controller: the close and share buttons, window size changes, and
 * where a replay starts.
 */
public interface LivePlayerListener {

    void onLiveClosed();

    void onShareFromPlayer();

    void onPlayerWindowSizeChanged(WindowStyle style, int windowWidth, int windowHeight);

    /** Where a replay starts, in milliseconds; 0 for the beginning (and for a live). */
    long getLiveReplayStartTime();
}
