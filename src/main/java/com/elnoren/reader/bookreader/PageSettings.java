package com.elnoren.reader.bookreader;

/**
 * Page display settings; mode 1 is the night mode.
 */
public class PageSettings {

    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
