/*
 * Couples one page's BitmapData with header and footer text and the reader settings, and returns
 * the page image with header and footer painted onto it. getBitmapAndDrawHeaderFooter takes the
 * image from BitmapData, swaps in a mutable copy when needed, and paints through
 * HeaderFooterDrawer, storing the footer's page-number rectangle in mPageNoRectF. mBitmapData is
 * public and may be null: the two getBitmap methods check for that, but getBitmapDatas and
 * getMaxSize do not.
 */
package com.elnoren.reader.document;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elnoren.reader.drawing.HeaderFooterDrawer;
import com.elnoren.reader.bookreader.BookReaderInfo;

/**
 * 每页绘制的图像信息
 */
public class BitmapInfo {
    private String mHeader, mFooter;// 页眉页脚
    private BookReaderInfo mBookReaderInfo;// 阅读信息
    /**
     * 页码位置
     */
    public RectF mPageNoRectF;

    public BookReaderInfo getBookReaderInfo() {
        return mBookReaderInfo;
    }

    /**
     * bookReaderInfo is dereferenced in drawHeaderAndFooter, so it must not be null by the time
     * header and footer are drawn.
     */
    public BitmapInfo(BookReaderInfo bookReaderInfo) {
        mBookReaderInfo = bookReaderInfo;
    }

    public BitmapData mBitmapData;// 阅读的图像数据

    /**
     * 获取图像数据
     * 
     * @return 图像数据
     */
    public byte[] getBitmapDatas() {
        // In Bitmap form, this converts the image to PNG bytes and recycles the Bitmap.
        return mBitmapData.getBitmapData();
    }

    /**
     * 获取图像
     * 
     * @return 图像
     */
    public Bitmap getBitmap() {
        return mBitmapData == null ? null
                : (mBitmapData.isEmpty() ? null : mBitmapData.getBitmap());
    }

    /**
     * 获取图像并画出页眉和页脚
     * 
     * @return 图像并画出页眉和页脚
     */
    public Bitmap getBitmapAndDrawHeaderFooter() {
        Bitmap bitmap;
        if (mBitmapData == null || mBitmapData.isEmpty()) {
            return null;
        } else {
            // In byte form, this is a freshly decoded Bitmap, so header and footer are painted
            // onto a new image on every call.
            bitmap = mBitmapData.getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
        }

        // The lock is the Bitmap instance itself, so it only excludes other code that synchronizes
        // on the same object.
        synchronized (bitmap) {
            Bitmap bitmap2 = null;
            try {
                Canvas canvas = null;
                // The copy replaces the original in BitmapData through setBitmap, which switches
                // it to Bitmap form, so later calls get the painted copy without decoding.
                if (!bitmap.isMutable()) {
                    // 不可修改的图像先复制一份可修改的再绘制
                    bitmap2 = bitmap.copy(Bitmap.Config.RGB_565, true);

                    bitmap.recycle();
                    bitmap = null;

                    mBitmapData.setBitmap(bitmap2);
                }

                if (bitmap2 != null) {
                    canvas = new Canvas(bitmap2);
                } else {
                    if (bitmap != null && !bitmap.isRecycled()
                            && bitmap.isMutable()) {
                        canvas = new Canvas(bitmap);
                    }
                }

                drawHeaderAndFooter(canvas);

                return bitmap2 == null ? bitmap : bitmap2;
            } catch (OutOfMemoryError E) {
                E.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Reached only after an error in the try block; the image is returned with no
            // guarantee that header and footer were painted.
            return bitmap2 == null ? bitmap : bitmap2;
        }
    }

    /**
     * 绘制页眉页脚
     */
    private void drawHeaderAndFooter(Canvas canvas) {
        // When header and footer are hidden, nothing is painted and mPageNoRectF keeps its
        // previous value.
        if (mBookReaderInfo.isHeaderFooterShown()) {
            final int mode = mBookReaderInfo.pageSettings.getMode();
            HeaderFooterDrawer.drawHeader(mBookReaderInfo.context, canvas,
                    mHeader, mode == 1);
            mPageNoRectF = HeaderFooterDrawer.drawFooter(
                    mBookReaderInfo.context, canvas, mFooter,
                    mode == 1);
        }
    }

    /**
     * 设置图像数据
     * 
     * @param mBitmapData
     *            图像数据
     */
    public void setBitmapData(BitmapData mBitmapData) {
        this.mBitmapData = mBitmapData;
    }

    /**
     * 设置页眉
     * 
     * @param mHeader
     *            页眉
     */
    public void setHeader(String mHeader) {
        this.mHeader = mHeader;
    }

    /**
     * 设置页脚
     * 
     * @param mFooter
     *            页脚
     */
    public void setFooter(String mFooter) {
        this.mFooter = mFooter;
    }

    @Override
    public String toString() {
        return "BitmapInfo [mHeader=" + mHeader + ", mFooter=" + mFooter
                + ", mPageNoRectF=" + mPageNoRectF + ", mBitmapData="
                + mBitmapData + "]";
    }

    public PointF getMaxSize() {
        // Reads maxSize from the shared BitmapData, so mBitmapData must be set first.
        return mBitmapData.maxSize;
    }
}
