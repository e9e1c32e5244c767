package com.yanzhenjie.recyclerview.swipe;

/**
 * Stand-in for yanzhenjie recyclerview-swipe's menu creator: fills an item's left and right
 * menus.
 */
public interface SwipeMenuCreator {

    void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType);
}
