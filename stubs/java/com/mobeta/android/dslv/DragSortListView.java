package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * Stand-in for the drag-sort list view library (not served here): a ListView where, with drag
 * enabled, pressing a row and lifting the finger over another row drops the first row there; the
 * DropListener hears drop(from, to) and reorders its data.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private boolean dragEnabled;
    private DropListener dropListener;
    private int dragFrom = INVALID_POSITION;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragFrom = pointToPosition((int) event.getX(), (int) event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                int to = pointToPosition((int) event.getX(), (int) event.getY());
                if (dragFrom != INVALID_POSITION && to != INVALID_POSITION && dropListener != null) {
                    dropListener.drop(dragFrom - getHeaderViewsCount(), to - getHeaderViewsCount());
                }
                dragFrom = INVALID_POSITION;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragFrom = INVALID_POSITION;
                return true;
            default:
                return true;
        }
    }
}
