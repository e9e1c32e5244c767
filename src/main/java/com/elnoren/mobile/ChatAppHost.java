package com.elnoren.mobile;

import android.view.WindowManager;

/**
 * What the chat asks of the Application it runs in.
 */
public interface ChatAppHost {

    /** The window parameters of a floating window (the voice recording timer). */
    WindowManager.LayoutParams getFloatWindowParams();
}
