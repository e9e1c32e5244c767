package com.elnoren.mobile.live;

/**
 * What the replay controller tells the screen hosting it.
 */
public interface ReplayCallback {

    void onReplayClosed(LiveParams liveParams);

    void onWindowStyleChanged(WindowStyle windowStyle, int statusBarHeight, int toolBarHeight);
}
