package com.yanzhenjie.recyclerview.swipe;

/**
 * Stand-in for yanzhenjie recyclerview-swipe's menu item tap callback.
 */
public interface SwipeMenuItemClickListener {

    void onItemClick(SwipeMenuBridge menuBridge);
}
