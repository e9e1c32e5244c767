/*
 * Sorts a finished fling into a right, left or downward swipe, or a weaker downward fling, and
 * reports it through a pair of hooks. For each match the void on-method runs first, and then the
 * matching consume method decides the value returned to the gesture detector. Every default
 * consume method returns false, so nothing is consumed unless a subclass overrides it.
 */
package com.elnoren.video.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureListener implements GestureDetector.OnGestureListener {

	private Context context;
	
	/**
	 * This is the minimum travel in pixels along the main axis of the movement; a downward swipe
	 * needs twice this, which is 100.
	 */
	public static final int DISTANCE_THRESHOLD = 50;
	
	public static final int VELOCITY_THRESHOLD = 50;
	
	public static final int NEGATIVE_OFFSET_LIMIT = -70;

	public SwipeGestureListener(Context context) {
		this.context = context;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean consumed = false;
		// A fling needs both the start and end events to measure how far it moved, so without them
		// it is left unconsumed.
		if (e1 == null || e2 == null) {
			return consumed;
		}

		//判断是否完成了动作
		boolean swipeRight = (e2.getX() - e1.getX()) > Math.abs((e2.getY() - e1.getY()))
				? true : false;
		boolean swipeLeft = (e1.getX() - e2.getX()) > Math.abs((e2.getY() - e1.getY()))
				? true : false;
		boolean swipeDown = (e2.getY() - e1.getY()) > Math.abs((e2.getX() - e1.getX()))
				? true : false;
		boolean flingDown = ((e2.getY() - e1.getY()) > 0) 
				? true : false;

		// Horizontal checks run first. For example, dx=80, dy=30 and velocityX=200 count as a
		// right swipe because 80>50, 200>50 and 80>|30|.
		if ((e2.getX() - e1.getX()) > DISTANCE_THRESHOLD &&
				Math.abs(velocityX) > VELOCITY_THRESHOLD && swipeRight) {
			onSwipeRight();
			consumed = consumeSwipeRight();
		} else if ((e1.getX() - e2.getX()) > DISTANCE_THRESHOLD &&
				Math.abs(velocityX) > VELOCITY_THRESHOLD && swipeLeft) {
			onSwipeLeft();
			consumed = consumeSwipeLeft();
		} else if ((e2.getY() - e1.getY()) > DISTANCE_THRESHOLD * 2 &&
				Math.abs(velocityY) > VELOCITY_THRESHOLD && swipeDown) {
			//从上到下的滑动需要两倍的距离
            onSwipeDown();
			consumed = consumeSwipeDown();
		} else if (flingDown) {
			// This catches any downward movement that missed the swipe checks, such as dy=40,
			// whatever its velocity.
			onFlingDown();
			consumed = consumeFlingDown();
		}

		return consumed;
	}

	@Override
	public void onLongPress(MotionEvent e) {

		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		
		return consumeSingleTap();
	}

	@Deprecated
    public void onSwipeRight() {
	}
	
	public boolean consumeSwipeRight() {
		return false;
	}

    @Deprecated
	public void onSwipeDown() {
	}

	public boolean consumeSwipeDown() {
		return false;
	}
	
	@Deprecated
	public void onSwipeLeft() {
	}

	public boolean consumeSwipeLeft() {
		return false;
	}

    @Deprecated
	public void onFlingDown() {
	}

	public boolean consumeFlingDown() {
		return false;
	}

	public boolean consumeSingleTap() {
		return false;
	}
	
	public boolean consumeLongTap() {
		return false;
	}

}
