package com.elnoren.mobile.note;

/**
 * Hears a note's content view: taps, long presses and changes.
 */
public interface ContentItemListener {

    boolean onContentLongClick();

    void onContentClick();

    void onContentChanged();
}
