package com.elnoren.mobile;

import android.view.WindowManager;

/**
 * What the chat asks of the Application it runs in.
 */
public interface ChatAppHost {

    /** The window parameters of a floating window (the voice recording timer). */
    WindowManager.LayoutParams getFloatWindowParams();

    /** Hears the app come to the front and go to the back. */
    void registerStateListener(StateListener listener);

    void unregisterStateListener(StateListener listener);

    interface StateListener {
        void onForeground();

        void onBackground();
    }
}
