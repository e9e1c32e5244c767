/*
 * Robolectric tests of how a book page image is held, drawn and saved. BitmapData moves a page
 * between PNG bytes and a Bitmap. BitmapInfo draws a header and footer over it only after
 * BookReaderInfo enables them, and records the footer's box. BitmapInfoBak writes a page to a PNG
 * file named from its number, width and height, and gets a counter suffix when that name is taken.
 * Every page is a plain 200x300 fill from page(), and png() turns it into bytes.
 */
package com.elnoren.reader.document;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.elnoren.reader.bookreader.BookReaderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Native graphics mode makes drawing and getPixel work on real pixel data, which the colour checks
 * below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageImageTest {

    /**
     * A 200x300 ARGB_8888 page filled with one colour, so any pixel reads that colour unless
     * something was drawn over it.
     */
    private static Bitmap page(int color) {
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect and decoding gives back the
     * same pixels.
     */
    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void bitmapDataHoldsAPageAsBytesOrBitmap() {
        BitmapData data = new BitmapData();
        assertTrue(data.isEmpty());
        byte[] bytes = png(page(Color.WHITE));
        data.setBitmapData(bytes);
        assertTrue(data.isStoreBytes());
        assertArrayEquals(bytes, data.getBitmapData());
        Bitmap decoded = data.getBitmap();
        assertEquals(200, decoded.getWidth());
        assertEquals(300, decoded.getHeight());

        // After setBitmap the data holds a Bitmap rather than bytes. saveAsBitmapData turns it
        // back into bytes, and the centre pixel at (100,150) must still be blue.
        data.setBitmap(page(Color.BLUE));
        assertFalse(data.isStoreBytes());
        data.saveAsBitmapData();
        assertTrue(data.isStoreBytes());
        assertEquals(Color.BLUE, data.getBitmap().getPixel(100, 150));
    }

    @Test
    public void aPageReadAsBytesStillGivesADrawableBitmap() {
        BitmapData data = new BitmapData();
        data.setBitmap(page(Color.BLUE));
        // Asking for bytes from data that holds a Bitmap must not leave the later getBitmap with a
        // recycled bitmap.
        assertNotNull(data.getBitmapData());
        Bitmap again = data.getBitmap();
        assertFalse(again.isRecycled());
        assertEquals(Color.BLUE, again.getPixel(100, 150));
    }

    @Test
    public void headerAndFooterAreDrawnOnlyWhenTheSettingsAskForThem() {
        BookReaderInfo settings = new BookReaderInfo(RuntimeEnvironment.getApplication());
        BitmapInfo info = new BitmapInfo(settings);
        assertNull(info.getBitmap());
        info.setHeader("第一章");
        info.setFooter("12");

        BitmapData data = new BitmapData();
        data.setBitmapData(png(page(Color.WHITE)));
        info.setBitmapData(data);
        // With default settings nothing is drawn: mPageNoRectF stays null and the pixel at
        // (100,290), near the bottom edge, stays white.
        Bitmap plain = info.getBitmapAndDrawHeaderFooter();
        assertNull(info.mPageNoRectF);
        assertEquals(Color.WHITE, plain.getPixel(100, 290));

        settings.setHeaderFooterShown(true);
        // New bytes give the second draw a blank white page.
        data.setBitmapData(png(page(Color.WHITE)));
        Bitmap drawn = info.getBitmapAndDrawHeaderFooter();
        assertNotNull(info.mPageNoRectF);
        assertTrue(info.mPageNoRectF.bottom <= 300);
        // Scans the footer box for any non-white pixel. Both loops stop at the first one found.
        boolean inked = false;
        for (int x = (int) info.mPageNoRectF.left; x < info.mPageNoRectF.right && !inked; x++) {
            for (int y = (int) info.mPageNoRectF.top; y < info.mPageNoRectF.bottom && !inked; y++) {
                inked = drawn.getPixel(x, y) != Color.WHITE;
            }
        }
        assertTrue("the footer is drawn where its box says", inked);
    }

    @Test
    public void bakSavesAPageAsPngFileAndReadsItBack() {
        BitmapInfoBak page = new BitmapInfoBak(page(Color.RED), null, 3);
        assertEquals(200, page.getWidth());
        assertEquals(Color.RED, page.getBitmap().getPixel(10, 10));
        // The test expects a new BitmapInfoBak to report an empty record.
        assertEquals("", page.startRecord());

        page.saveBitmap();
        File saved = new File(page.getSaveDirectory());
        // For page 3 at 200x300 the file name is "3_200_300.png", and the file must not be empty.
        assertTrue(saved.getName(), saved.getName().equals("3_200_300.png") && saved.length() > 0);
        assertEquals(Color.RED, page.getBitmapFile().getPixel(10, 10));

        // Saving a second page under the same number adds "(1)" to the name instead of writing
        // over the first file.
        page.saveBitmap(page(Color.GREEN));
        assertNotEquals(saved.getAbsolutePath(), page.getSaveDirectory());
        assertTrue(page.getSaveDirectory().endsWith("3_200_300(1).png"));
    }
}
