/*
 * Player window sizes, each with a fixed integer code returned by getStyle.
 */
package com.elnoren.mobile.live;

public enum WindowStyle {
    NORMAL(0),
    LARGE(1),
    SMALL(2);

    private int style;

    WindowStyle(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }
}
