package com.yanzhenjie.recyclerview.swipe;

import android.widget.PopupWindow;

/**
 * Stand-in for yanzhenjie recyclerview-swipe's SwipeMenuBridge: which item's menu, which button
 * in it, and a way to close it.
 */
public class SwipeMenuBridge {

    private final int adapterPosition;
    private final int position;
    private final PopupWindow menu;

    SwipeMenuBridge(int adapterPosition, int position, PopupWindow menu) {
        this.adapterPosition = adapterPosition;
        this.position = position;
        this.menu = menu;
    }

    /** The item's position in the adapter. */
    public int getAdapterPosition() {
        return adapterPosition;
    }

    /** The button's position in its menu. */
    public int getPosition() {
        return position;
    }

    public void closeMenu() {
        menu.dismiss();
    }
}
