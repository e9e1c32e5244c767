/*
 * Wraps a single TextView, 16 sp and dark grey, made in code and exposed as textView so that
 * callers set its text and spans directly.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A text bubble.
 */
public class TextMessageView extends FrameLayout {

    public final TextView textView;

    public TextMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setTextSize(16);
        textView.setTextColor(0xFF333333);
        addView(textView);
    }
}
