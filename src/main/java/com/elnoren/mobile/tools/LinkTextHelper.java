package com.elnoren.mobile.tools;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;

/**
 * Shows a text with its web addresses as links; a tap opens the address unless it ended a long
 * press.
 */
public final class LinkTextHelper {

    /** What the links of one text do. */
    public abstract static class Callback {
        /** Set when a long press has just been handled, so the tap that ends it opens nothing. */
        public boolean longClicked;

        public abstract void onUrlOpened(String url);

        public abstract void onAddressClick(String address);

        public abstract void onIdClick(String id);

        public abstract boolean openInApp();
    }

    private LinkTextHelper() {
    }

    public static void setLinkText(final Context context, TextView textView, Spannable span, final Callback callback) {
        Matcher matcher = Patterns.WEB_URL.matcher(span);
        while (matcher.find()) {
            final String url = matcher.group();
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (callback.longClicked) {
                        callback.longClicked = false;
                        return;
                    }
                    UrlOpener.open(context, url.contains("://") ? url : "http://" + url, callback.openInApp());
                    callback.onUrlOpened(url);
                }
            }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(span);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
