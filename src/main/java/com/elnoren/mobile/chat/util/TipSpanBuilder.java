package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;

import com.elnoren.mobile.chat.ChatMessageTip;

/**
 * The text of a type 1 tip: HTML whose links can be tapped.
 */
public final class TipSpanBuilder {

    private TipSpanBuilder() {
    }

    public static Spannable build(Context context, ChatMessageTip tip) {
        return new SpannableString(Html.fromHtml(tip.getMsg()));
    }
}
