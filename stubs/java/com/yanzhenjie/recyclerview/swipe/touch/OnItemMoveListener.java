package com.yanzhenjie.recyclerview.swipe.touch;

import android.support.v7.widget.RecyclerView;

/**
 * Stand-in for yanzhenjie recyclerview-swipe's drag listener (no registry serves the library
 * here): told when a dragged item passes over another, and when one is swiped away.
 */
public interface OnItemMoveListener {

    boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder);

    void onItemDismiss(RecyclerView.ViewHolder srcHolder);
}
