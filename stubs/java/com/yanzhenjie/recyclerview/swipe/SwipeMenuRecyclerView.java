package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.View;

import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener;

/**
 * Stand-in for yanzhenjie recyclerview-swipe's SwipeMenuRecyclerView (no registry serves it
 * here): a plain RecyclerView, without swipe menus, that reports a tap on an item view to the
 * SwipeItemClickListener with the item's adapter position, and drags items up and down with the
 * support library's ItemTouchHelper once startDrag is called, telling the move and state listeners.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    private SwipeItemClickListener itemClickListener;
    private OnItemMoveListener itemMoveListener;
    private OnItemStateChangedListener itemStateListener;
    private final ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder holder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder holder, ViewHolder target) {
            return itemMoveListener != null && itemMoveListener.onItemMove(holder, target);
        }

        @Override
        public void onSwiped(ViewHolder holder, int direction) {
            if (itemMoveListener != null) {
                itemMoveListener.onItemDismiss(holder);
            }
        }

        @Override
        public void onSelectedChanged(ViewHolder holder, int actionState) {
            super.onSelectedChanged(holder, actionState);
            if (holder != null && itemStateListener != null) {
                itemStateListener.onSelectedChanged(holder, actionState);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, ViewHolder holder) {
            super.clearView(recyclerView, holder);
            if (itemStateListener != null) {
                itemStateListener.onSelectedChanged(holder, ItemTouchHelper.ACTION_STATE_IDLE);
            }
        }
    });

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchHelper.attachToRecyclerView(this);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getChildAdapterPosition(v);
                        if (itemClickListener != null && position != NO_POSITION) {
                            itemClickListener.onItemClick(v, position);
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public void setSwipeItemClickListener(SwipeItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemMoveListener(OnItemMoveListener listener) {
        itemMoveListener = listener;
    }

    public void setOnItemStateChangedListener(OnItemStateChangedListener listener) {
        itemStateListener = listener;
    }

    /** Starts dragging the item; the finger that is down moves it. */
    public void startDrag(ViewHolder holder) {
        touchHelper.startDrag(holder);
    }
}
