/*
 * Behaves as a ViewPager, except that an IllegalArgumentException thrown while handling or
 * intercepting a touch is caught and its stack trace printed. The event is then reported as
 * neither handled nor intercepted.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LiveChatViewPager extends ViewPager {

    public LiveChatViewPager(Context context) {
        super(context);
    }

    public LiveChatViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Reached only after the exception: returning false lets the touch pass on to other views.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

}
