package com.elnoren.mobile.main.Model;

/**
 * Posted when the tab at index is tapped while it is shown: that tab scrolls back to its top.
 */
public class BackTopEvent {

    private final int index;

    public BackTopEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
