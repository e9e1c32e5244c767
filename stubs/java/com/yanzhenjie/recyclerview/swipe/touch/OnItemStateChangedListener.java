package com.yanzhenjie.recyclerview.swipe.touch;

import android.support.v7.widget.RecyclerView;

/**
 * Stand-in for yanzhenjie recyclerview-swipe's drag state listener: told with the item's holder
 * when a drag starts (ItemTouchHelper.ACTION_STATE_DRAG) and when it ends (ACTION_STATE_IDLE).
 */
public interface OnItemStateChangedListener {

    void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState);
}
