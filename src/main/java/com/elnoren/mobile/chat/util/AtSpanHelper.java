/*
 * Parses atToInfo as JSON and, for each person's "@name", marks every occurrence in the text. It
 * changes the passed span in place and returns that same object.
 */
package com.elnoren.mobile.chat.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks the "@name" mentions of a message, named in its atToInfo attribute (a JSON array of
 * {"uid", "name"}), in bold and the given colour.
 */
public final class AtSpanHelper {

    private AtSpanHelper() {
    }

    public static Spannable applyAtInfo(Spannable span, String atToInfo, int color) {
        try {
            JSONArray people = new JSONArray(atToInfo);
            String text = span.toString();
            for (int i = 0; i < people.length(); i++) {
                JSONObject person = people.optJSONObject(i);
                // An entry that is not an object, or has no name, yields just "@", which the
                // loop's length check skips, so a bare "@" is never marked.
                String mark = "@" + (person == null ? "" : person.optString("name"));
                // Searching again from at + 1 also finds overlapping hits: "@Li" in "@Li @Lin" is
                // marked at index 0 and at index 4.
                for (int at = text.indexOf(mark); mark.length() > 1 && at >= 0; at = text.indexOf(mark, at + 1)) {
                    span.setSpan(new ForegroundColorSpan(color), at, at + mark.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new StyleSpan(Typeface.BOLD), at, at + mark.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON stops the loop; spans already set stay, and the span is still
            // returned.
            e.printStackTrace();
        }
        return span;
    }
}
