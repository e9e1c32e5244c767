/*
 * Lets one chosen child be dragged by a ViewDragHelper while dragging is on, keeping it inside the
 * layout's padded bounds. setDragView picks the only child the helper may capture, and
 * setDragEnable switches dragging on or off. Turning dragging off also snaps the child back to its
 * laid-out place. While dragging is off, the intercept and touch handlers behave as a plain
 * RelativeLayout's. While it is on, both feed the same helper, so a drag is tracked whether it
 * begins over a child that handles clicks or over the layout itself.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Holds a live window that the user may drag about, inside this layout's bounds, while dragging
 * is enabled (the small window).
 */
public class LiveDragLayout extends RelativeLayout {

    private final ViewDragHelper dragHelper;
    private View dragView;
    private boolean dragEnable;

    public LiveDragLayout(Context context) {
        this(context, null);
    }

    public LiveDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A sensitivity of 1f keeps the helper's normal touch slop before a move counts as a drag.
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the chosen view is captured, and only while dragging is on; every other
                // child stays where the layout put it.
                return dragEnable && child == dragView;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the child's left edge between the left padding and the right edge minus
                // the child's width: in a 1080-wide layout with no padding, a 360-wide child keeps
                // a left from 0 to 720, so 900 becomes 720 and -50 becomes 0.
                return Math.max(getPaddingLeft(), Math.min(left, getWidth() - getPaddingRight() - child.getWidth()));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Same clamp downwards: in a 1920-tall layout a 480-tall child keeps a top from 0
                // to 1440.
                return Math.max(getPaddingTop(), Math.min(top, getHeight() - getPaddingBottom() - child.getHeight()));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A positive range lets the helper take a drag that starts over a child that
                // handles clicks; a child as wide as the layout gets zero and cannot be taken that
                // way horizontally.
                return getWidth() - child.getWidth();
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return getHeight() - child.getHeight();
            }
        });
    }

    public void setDragView(View dragView) {
        this.dragView = dragView;
    }

    /** Off puts the window back where the layout places it. */
    public void setDragEnable(boolean dragEnable) {
        this.dragEnable = dragEnable;
        // Offsetting by minus the current left and top moves the child to the corner (left 200,
        // top 300 becomes 0, 0), and requestLayout then lets the layout rules place it again.
        if (!dragEnable && dragView != null) {
            dragView.offsetLeftAndRight(-dragView.getLeft());
            dragView.offsetTopAndBottom(-dragView.getTop());
            requestLayout();
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper decides whether to intercept only while dragging is on; otherwise children
        // get their touches as usual.
        return dragEnable && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With dragging off, the layout handles touches like any RelativeLayout.
        if (!dragEnable) {
            return super.onTouchEvent(event);
        }
        // Every event goes to the helper first, so it can go on with a drag it captured while
        // intercepting or start one that begins here.
        dragHelper.processTouchEvent(event);
        // a touch beside the window goes on to what lies under this layout
        return dragHelper.getCapturedView() != null
                || dragView != null && dragHelper.isViewUnder(dragView, (int) event.getX(), (int) event.getY());
    }
}
