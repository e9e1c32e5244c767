package com.elnoren.mobile.note;

/**
 * Hears the select-all box of a note list's title bar.
 */
public interface OnSelectAllListener {

    void onSelectAll(boolean selectAll);
}
