/*
 * Adds left-swipe row actions to the pull-to-refresh list. On each press, onInterceptTouchEvent
 * finds the row's swipe_front view and closes other open rows. It claims the gesture once the move
 * turns horizontal. onTouchEvent then moves the front with the finger, clamped to the swipe_back
 * width, and on release slide snaps it fully open or shut. slide also keeps openedFronts in step
 * with the offsets, and a long press can open a row instead of reaching the app's long-click
 * listener.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView whose rows slide left to bare the actions behind them. A row that can slide holds a
 * front view (id swipe_front) over a back view (id swipe_back); the front slides by up to the
 * back's width and stays open past half of it. A touch elsewhere closes the open rows. It
 * refreshes when pulled down as its base does.
 */
public class SwipeListView extends PullToRefreshListView {

    /**
     * SWIPE_MODE_NONE makes touches and long presses act as in the base list; any other value
     * allows swiping.
     */
    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_ENABLED = 1;

    private final int touchSlop;
    private int swipeMode = SWIPE_MODE_ENABLED;
    private boolean swipeOpenOnLongPress = true;
    /**
     * Fronts whose offset is not zero; slide never adds one twice.
     */
    private final List<View> openedFronts = new ArrayList<>();
    private View front;
    private float downX;
    private float downY;
    /**
     * The front's offset at the press, so dragging an open row carries on from where it sits.
     */
    private float startTranslation;
    /**
     * True from the moment a press is taken as a horizontal swipe until its release or cancel.
     */
    private boolean swiping;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Installs the wrapper with no app listener, so a long press can open a row even if the
        // app never sets one.
        setOnItemLongClickListener(null);
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    /** Whether a long press opens the row rather than reaching the long-click listener. */
    public void setSwipeOpenOnLongPress(boolean open) {
        this.swipeOpenOnLongPress = open;
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                View rowFront = view.findViewById(R.id.swipe_front);
                // A row without swipe_front, or swiping switched off, falls through to the app
                // listener; with none, false leaves the long press unhandled.
                if (swipeOpenOnLongPress && swipeMode != SWIPE_MODE_NONE && rowFront != null) {
                    // Opens to the back's full width; with a hidden back the width is 0, so the
                    // row stays shut and out of openedFronts.
                    slide(rowFront, -backWidth(rowFront));
                    return true;
                }
                return listener != null && listener.onItemLongClick(parent, view, position, id);
            }
        });
    }

    /** In long-click mode a long press reaches the long-click listener instead of opening the row. */
    public void setOpenLongClickMod(boolean longClickMode) {
        setSwipeOpenOnLongPress(!longClickMode);
    }

    /** Opens the row at the list position. */
    public void setSlidePosition(int position) {
        // List positions count from the top, child indexes from the first visible row: position 7
        // with first visible 5 is child 2. A row off screen gives null, and nothing opens.
        View row = getChildAt(position - getFirstVisiblePosition());
        View rowFront = row == null ? null : row.findViewById(R.id.swipe_front);
        if (rowFront != null) {
            slide(rowFront, -backWidth(rowFront));
        }
    }

    /** Closes the open rows. */
    public void resetSlideState() {
        closeOpenedItems();
    }

    public void closeOpenedItems() {
        // Iterates a copy because slide removes each closed front from openedFronts.
        for (View opened : new ArrayList<>(openedFronts)) {
            slide(opened, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeMode == SWIPE_MODE_NONE) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // pointToPosition gives INVALID_POSITION off the rows, leaving front null, so no
                // swipe can start.
                int position = pointToPosition((int) downX, (int) downY);
                View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                front = row == null ? null : row.findViewById(R.id.swipe_front);
                // A press on an open row keeps it open so it can be dragged shut; a press anywhere
                // else closes every open row first.
                if (!openedFronts.isEmpty() && (front == null || !openedFronts.contains(front))) {
                    closeOpenedItems();
                }
                // Read after the close, so a row that was just closed starts from 0.
                startTranslation = front == null ? 0 : front.getTranslationX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // The move must pass the touch slop and be more horizontal than vertical; a
                // steeper move is left to the list's scrolling.
                if (front != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    // Returning true sends the child a cancel and routes the rest of the gesture
                    // to onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When no child took the press, later events skip onInterceptTouchEvent and come straight
        // here, so the swipe must be detected again.
        if (!swiping && swipeMode != SWIPE_MODE_NONE && front != null
                && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                swiping = true;
                // A cancel copy of the event ends the base list's own press, scroll and pull
                // tracking before the swipe takes over; the copy is recycled afterwards.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
        }
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        int width = backWidth(front);
        // Clamped between -width and 0: with width 200, start 0 and the finger 130px to the left,
        // the front sits at -130; moving right from shut stays at 0.
        float translation = Math.max(-width, Math.min(0, startTranslation + ev.getX() - downX));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                front.setTranslationX(translation);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half the back's width the row snaps open, otherwise shut: with width 200,
                // -130 opens to -200 and -80 closes to 0.
                slide(front, translation < -width / 2f ? -width : 0);
                swiping = false;
                break;
            default:
                break;
        }
        // The swipe consumes every event, so meanwhile the list neither scrolls nor clicks the
        // row.
        return true;
    }

    private void slide(View rowFront, float translation) {
        rowFront.setTranslationX(translation);
        // An offset of zero means shut, so the front leaves openedFronts; any other offset adds it
        // once.
        if (translation == 0) {
            openedFronts.remove(rowFront);
        } else if (!openedFronts.contains(rowFront)) {
            openedFronts.add(rowFront);
        }
    }

    private static int backWidth(View rowFront) {
        // Looks for swipe_back under the front's parent, so the front and the back must share a
        // parent view.
        View back = ((View) rowFront.getParent()).findViewById(R.id.swipe_back);
        // A missing or hidden back gives 0, which keeps the row from opening.
        return back == null || back.getVisibility() != VISIBLE ? 0 : back.getWidth();
    }
}
