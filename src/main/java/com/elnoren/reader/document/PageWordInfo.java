package com.elnoren.reader.document;

/**
 * The text lines of one page.
 */
public class PageWordInfo {
    public LineInfo[] lines;

    /** The record of the page's first word, or "" when the page has no text. */
    public String getFirstWordRecord() {
        if (lines == null || lines.length == 0 || lines[0].firstWordInfo() == null) {
            return "";
        }
        return lines[0].firstWordToRecord();
    }
}
