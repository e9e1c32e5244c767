package com.fanzhou.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps a screen's view so that a rightward swipe starting at the left edge acts as "back": the
 * listener hears onSwipeBack when the finger lifts far enough to the right. Call init before use.
 */
public class SwipeBackLayout extends FrameLayout {

    public interface OnSwipeBackListener {
        void onSwipeBack();
    }

    private OnSwipeBackListener listener;
    private float edgeSize;
    private float swipeDistance;
    private int touchSlop;
    private float downX;
    private float downY;
    private boolean fromEdge;
    private boolean dragging;
    private boolean gestureEnabled = true;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void init() {
        float density = getResources().getDisplayMetrics().density;
        edgeSize = 24 * density;
        swipeDistance = 80 * density;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /** With false, no swipe goes back (e.g. on a first screen). */
    public void setEnableGesture(boolean enabled) {
        gestureEnabled = enabled;
    }

    public void setOnSwipeBackListener(OnSwipeBackListener listener) {
        this.listener = listener;
    }

    /** Puts content inside this layout and returns the layout, to be used in content's place. */
    public View wrap(View content) {
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP && dragging && ev.getX() - downX >= swipeDistance && listener != null) {
            listener.onSwipeBack();
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            fromEdge = false;
            dragging = false;
        }
        return fromEdge;
    }

    /** Follows a gesture; true once it is a rightward drag that began at the left edge. */
    private boolean track(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            fromEdge = gestureEnabled && downX <= edgeSize;
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && fromEdge && !dragging) {
            float dx = ev.getX() - downX;
            dragging = dx > touchSlop && dx > Math.abs(ev.getY() - downY);
        }
        return dragging;
    }
}
