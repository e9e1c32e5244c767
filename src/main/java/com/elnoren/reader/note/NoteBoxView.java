/*
 * Shows an image inside a box that starts at 140 by 64 and sets its own position instead of taking
 * one from its parent. setTopLeft moves the box and works out the right and bottom edges from the
 * stored size. onDraw applies those bounds again each time it draws.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.widget.ImageView;

public class NoteBoxView extends ImageView {

	public NoteBoxView(Context context) {
		super(context);
		boxWidth = 140;
		boxHeight = 64;
		boxLeft = 0;
		boxTop = 0;
		boxRight = boxLeft + boxWidth;
		boxBottom = boxTop + boxHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Applying the stored bounds again here keeps the box where setTopLeft put it, even after
		// the parent lays the view out somewhere else.
		layout(boxLeft, boxTop, boxRight, boxBottom);
		super.onDraw(canvas);
	}

	public void setTopLeft(int x1, int y1) {
		boxLeft = x1;
		boxTop = y1;
		boxBottom = boxTop + boxHeight;
		boxRight = boxLeft + boxWidth;

		layout(boxLeft, boxTop, boxRight, boxBottom);
		this.invalidate();
	}

	private int boxWidth, boxHeight, boxLeft, boxTop, boxRight, boxBottom;

	public int getmWidth() {
		return boxWidth;
	}

	public void setmWidth(int mWidth) {
		this.boxWidth = mWidth;
	}

	public int getmHeight() {
		return boxHeight;
	}

	public void setmHeight(int mHeight) {
		this.boxHeight = mHeight;
	}

	public Point getLeftTopPoint() {
		return new Point(boxLeft, boxTop);
	}

	public Point getRightBottomPoint() {
		return new Point(boxRight, boxBottom);
	}

	/**
	 * A zero argument keeps the current value. The new size reaches the right and bottom edges
	 * only at the next setTopLeft: for example, setBoxSize(200, 0) then setTopLeft(10, 20) gives
	 * right 210 and bottom 84.
	 */
	public void setBoxSize(int width, int height) {
		if (width != 0) {
			this.boxWidth = width;
		}
		if (height != 0) {
			this.boxHeight = height;
		}
	}

}
