package com.fanzhou.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout that tells when the soft keyboard shows or hides: with the window resized for the
 * keyboard, the layout loses (or gets back) more than a quarter of the screen's height.
 */
public class SoftKeyboardStatusLayout extends FrameLayout {

    public interface OnStatusChangedListener {
        void onStatusChanged(boolean isShowing);
    }

    private OnStatusChangedListener listener;
    private boolean showing;

    public SoftKeyboardStatusLayout(Context context) {
        super(context);
    }

    public SoftKeyboardStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStatusChangedListener(OnStatusChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh == 0 || w != oldw) {
            return;
        }
        int threshold = getResources().getDisplayMetrics().heightPixels / 4;
        boolean nowShowing = oldh - h > threshold || showing && h - oldh <= threshold;
        if (nowShowing != showing) {
            showing = nowShowing;
            if (listener != null) {
                listener.onStatusChanged(showing);
            }
        }
    }
}
