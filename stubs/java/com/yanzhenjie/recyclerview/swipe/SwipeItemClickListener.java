package com.yanzhenjie.recyclerview.swipe;

import android.view.View;

/**
 * Stand-in for yanzhenjie recyclerview-swipe's item click callback.
 */
public interface SwipeItemClickListener {

    void onItemClick(View itemView, int position);
}
