package com.elnoren.mobile.group.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drag to reorder a vertical list: each step of a drag is handed to the ItemMoveListener.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    public interface ItemMoveListener {
        /** The item at fromPosition was dragged onto toPosition; true when the move is taken. */
        boolean onItemMove(int fromPosition, int toPosition);

        void onItemSwiped(int position);
    }

    private final ItemMoveListener listener;
    private boolean dragEnabled;

    public ItemTouchCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    /** Whether a long press starts a drag too. */
    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }
}
