/*
 * Robolectric tests of the reader's annotation data. HighLightInfo sorts its boxes, returns grown
 * copies of them and orders itself by startY. LineInfo builds text, records and a width from its
 * WordInfo array. word() makes a WordInfo from a character, a text offset, an x position and a
 * width.
 */
package com.elnoren.reader.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderAnnotationTest {

    private static WordInfo word(char c, int offset, int x, int width) {
        WordInfo w = new WordInfo();
        w.WordUnicod = c;
        w.offset = offset;
        w.x = x;
        w.width = width;
        return w;
    }

    @Test
    public void highLightSortsBoxesByLineThenLeftAndExpandsCopies() {
        HighLightInfo info = new HighLightInfo();
        RectF secondLine = new RectF(0, 40, 50, 60);
        RectF right = new RectF(60, 0, 90, 20);
        RectF left = new RectF(5, 5, 20, 20);
        info.boxes = new RectF[] {secondLine, right, left};

        // The boxes are sorted in place into reading order. left (top 5) and right (top 0) count
        // as one line and are ordered by their left edges, 5 before 60. secondLine (top 40) comes
        // last. The returned copies are grown: with 0, (5,5,20,20) becomes (-5,-5,30,30), and with
        // 2 it becomes (3,3,22,22). The stored boxes keep their own values.
        RectF[] grown = info.dealBoxesSpace(0);

        assertSame(left, info.boxes[0]);
        assertSame(right, info.boxes[1]);
        assertSame(secondLine, info.boxes[2]);
        assertEquals(new RectF(-5, -5, 30, 30), grown[0]);
        assertEquals(new RectF(5, 5, 20, 20), info.boxes[0]);
        assertEquals(new RectF(3, 3, 22, 22), info.dealBoxesSpace(2)[0]);
    }

    @Test
    public void highLightsOrderByTopAndEmptyBoxesComeBackAsTheyAre() {
        HighLightInfo upper = new HighLightInfo();
        upper.startY = 10;
        HighLightInfo lower = new HighLightInfo();
        lower.startY = 30;
        // compareTo returns -1, 0 or 1 by startY, and a half-pixel difference (10 against 10.5) is
        // enough to order two highlights.
        assertEquals(-1, upper.compareTo(lower));
        assertEquals(0, upper.compareTo(upper));
        lower.startY = 10.5f;
        assertEquals(-1, upper.compareTo(lower));
        assertEquals(1, lower.compareTo(upper));

        HighLightInfo none = new HighLightInfo();
        // A highlight without boxes gives null instead of an empty array.
        assertEquals(null, none.dealBoxesSpace(5));
    }

    @Test
    public void lineGivesWordsSubstringsRecordsAndWidth() {
        LineInfo line = new LineInfo();
        // The offsets are 7, 8 and 9, so getLineSubString(8, 9) takes both ends and gives "本页".
        // The width is 12+12+14=38.
        line.words = new WordInfo[] {word('书', 7, 10, 12), word('本', 8, 22, 12), word('页', 9, 34, 14)};

        assertEquals("书本页", line.toLineWord());
        assertEquals("书本页", line.toWord());
        assertEquals("本页", line.getLineSubString(8, 9));
        assertEquals("书", line.firstWord());
        assertEquals("页", line.lastWord());
        assertEquals(line.words[0].toRecord(), line.firstWordToRecord());
        assertEquals(line.words[2].toRecord(), line.lastWordToRecord());
        assertEquals(38, line.allWordsWidth());

        LineInfo empty = new LineInfo();
        empty.Width = 99;
        assertEquals("", empty.toLineWord());
        // A line with no words gives an empty string, and allWordsWidth falls back to its Width
        // field, here 99.
        assertEquals(99, empty.allWordsWidth());
    }
}
