package com.elnoren.reader.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws a page's header text along its top edge and footer text (the page number) along its
 * bottom edge, light on night pages and dark on day pages.
 */
public final class HeaderFooterDrawer {

    private static final float TEXT_SIZE_DP = 12f;
    private static final float MARGIN_DP = 8f;

    private HeaderFooterDrawer() {
    }

    public static void drawHeader(Context context, Canvas canvas, String header, boolean night) {
        if (header == null) {
            return;
        }
        Paint paint = textPaint(context, night);
        float margin = dp(context, MARGIN_DP);
        canvas.drawText(header, margin, margin - paint.ascent(), paint);
    }

    /** Draws the footer centred at the bottom and returns where it was drawn. */
    public static RectF drawFooter(Context context, Canvas canvas, String footer, boolean night) {
        if (footer == null) {
            return null;
        }
        Paint paint = textPaint(context, night);
        float margin = dp(context, MARGIN_DP);
        float width = paint.measureText(footer);
        float left = (canvas.getWidth() - width) / 2f;
        float bottom = canvas.getHeight() - margin;
        float baseline = bottom - paint.descent();
        canvas.drawText(footer, left, baseline, paint);
        return new RectF(left, baseline + paint.ascent(), left + width, bottom);
    }

    private static Paint textPaint(Context context, boolean night) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(night ? Color.rgb(0x99, 0x99, 0x99) : Color.rgb(0x55, 0x55, 0x55));
        paint.setTextSize(dp(context, TEXT_SIZE_DP));
        return paint;
    }

    private static float dp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
