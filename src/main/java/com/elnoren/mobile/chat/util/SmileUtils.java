package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.manager.ExpressionManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the smiley codes in a text, e.g. "[smile]", as their pictures.
 */
public final class SmileUtils {

    private static final Pattern CODE = Pattern.compile("\\[[a-z_]+\\]");

    private SmileUtils() {
    }

    public static Spannable getSmiledText(Context context, CharSequence text) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        Matcher matcher = CODE.matcher(span);
        while (matcher.find()) {
            ExpressionInfo smiley = ExpressionManager.getInstance(context).getSmiley(matcher.group());
            if (smiley != null) {
                span.setSpan(new ImageSpan(context, smiley.getResId()), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }
}
