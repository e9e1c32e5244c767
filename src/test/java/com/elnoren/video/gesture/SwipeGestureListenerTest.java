/*
 * Robolectric tests of SwipeGestureListener, through a subclass that records in seen the name of
 * each consume method called. fling() clears seen, passes onFling a start at (100,100), an end
 * moved by dx and dy, and the two velocities, then returns the first name recorded or "none". The
 * tests read which gestures count as swipes by distance and speed.
 */
package com.elnoren.video.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeGestureListenerTest {

    private final List<String> seen = new ArrayList<>();

    private final SwipeGestureListener listener = new SwipeGestureListener(RuntimeEnvironment.getApplication()) {
        @Override public boolean consumeSwipeLeft() { seen.add("left"); return true; }
        @Override public boolean consumeSwipeRight() { seen.add("right"); return true; }
        @Override public boolean consumeSwipeDown() { seen.add("down"); return true; }
        @Override public boolean consumeFlingDown() { seen.add("flingDown"); return true; }
        @Override public boolean consumeSingleTap() { seen.add("tap"); return true; }
    };

    /**
     * Only the position matters for these checks, so every event is a single ACTION_MOVE at the
     * same moment.
     */
    private static MotionEvent at(float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0);
    }

    private String fling(float dx, float dy, float vx, float vy) {
        seen.clear();
        listener.onFling(at(100, 100), at(100 + dx, 100 + dy), vx, vy);
        return seen.isEmpty() ? "none" : seen.get(0);
    }

    @Test
    public void reportsLeftRightAndDownFlingsAndATap() {
        // 80 px across at 500 gives right, and the mirror case gives left. 150 px down at 800
        // gives down.
        assertEquals("right", fling(80, 10, 500, 0));
        assertEquals("left", fling(-80, 10, -500, 0));
        assertEquals("down", fling(0, 150, 0, 800));
        assertTrue(listener.onSingleTapUp(at(5, 5)));
        assertEquals("tap", seen.get(seen.size() - 1));
    }

    @Test
    public void shortOrSlowMovesAreNotSwipes() {
        // Only 60 px down at 800 gives flingDown rather than down. 40 px across is too short and a
        // velocity of 10 is too slow. A null start event gives false, with no callback.
        assertEquals("flingDown", fling(0, 60, 0, 800));
        assertEquals("none", fling(40, -5, 500, 0));
        assertEquals("none", fling(80, -5, 10, 0));
        assertFalse(listener.onFling(null, at(0, 0), 900, 900));
    }
}
