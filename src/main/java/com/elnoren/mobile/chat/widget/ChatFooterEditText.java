/*
 * A plain EditText that adds no behaviour; its two constructors let code create it and layouts
 * inflate it.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The chat footer's text field.
 */
public class ChatFooterEditText extends EditText {
    public ChatFooterEditText(Context context) {
        super(context);
    }

    public ChatFooterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
