/*
 * A ViewPager whose touch handling catches IllegalArgumentException thrown by the superclass and
 * prints its trace. In that case the event is reported as neither handled nor intercepted.
 * OnPagerTouchListener declares a callback that receives the MotionEvent.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 安全的ViewPager 处理滑动导致异常
 */

public class SafeViewPager extends ViewPager {

    public SafeViewPager(Context context) {
        super(context);
    }

    public SafeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stays false when the superclass throws, so the event is reported as unconsumed.
        boolean onTouchEvent = false;
        try {
            onTouchEvent = super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return onTouchEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Stays false on an exception, so the pager does not take over the gesture from its
        // children.
        boolean onInterceptTouchEvent = false;
        try {
            onInterceptTouchEvent = super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return onInterceptTouchEvent;
    }


    /**
     * onTouch事件回调
     */
    public interface OnPagerTouchListener {
        void onPagerTouch(MotionEvent ev);
    }
}
