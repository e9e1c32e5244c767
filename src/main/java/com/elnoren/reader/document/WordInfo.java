package com.elnoren.reader.document;

/**
 * One character on a page: its code, its offset in the page text and its box.
 */
public class WordInfo {
    public int WordUnicod = 0;
    public int offset = 0;
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;

    public String toWord() {
        return String.valueOf((char) WordUnicod);
    }

    /** The word as it is stored in an annotation record: "offset,x,y,width,height". */
    public String toRecord() {
        return offset + "," + x + "," + y + "," + width + "," + height;
    }

    @Override
    public String toString() {
        return "WordUnicod:" + WordUnicod + ", offset:" + offset + ", x:" + x + ", y:" + y
                + ", width:" + width + ", height:" + height;
    }
}
