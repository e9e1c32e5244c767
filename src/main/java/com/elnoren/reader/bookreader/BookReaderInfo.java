/*
 * Bundles what page drawing reads: the Context, a PageSettings made with the object and shared by
 * reference, and a header/footer flag that stays false until setHeaderFooterShown changes it.
 */
package com.elnoren.reader.bookreader;

import android.content.Context;

/**
 * The reader's shared settings for drawing pages.
 */
public class BookReaderInfo {

    public Context context;
    public PageSettings pageSettings = new PageSettings();
    private boolean headerFooterShown;

    public BookReaderInfo(Context context) {
        this.context = context;
    }

    public boolean isHeaderFooterShown() {
        return headerFooterShown;
    }

    public void setHeaderFooterShown(boolean shown) {
        this.headerFooterShown = shown;
    }
}
