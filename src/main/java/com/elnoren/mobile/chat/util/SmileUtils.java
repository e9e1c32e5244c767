package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the smiley codes in a text ("[微笑]") as their pictures; the text's own spans stay.
 */
public final class SmileUtils {

    /** Smiley code -> drawable. */
    private static final Map<String, Integer> SMILES = new LinkedHashMap<>();

    static {
        SMILES.put("[微笑]", R.drawable.ee_smile);
        SMILES.put("[难过]", R.drawable.ee_sad);
    }

    private SmileUtils() {
    }

    public static Spannable getSmiledText(Context context, CharSequence text) {
        Spannable spannable = new SpannableString(text);
        for (Map.Entry<String, Integer> smile : SMILES.entrySet()) {
            Matcher matcher = Pattern.compile(Pattern.quote(smile.getKey())).matcher(spannable);
            while (matcher.find()) {
                spannable.setSpan(new ImageSpan(context, smile.getValue()), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /** A smiley of the emoji panel: its code in a text and its picture; "[del]" deletes. */
    public static class Smile {
        public final String code;
        public final int icon;

        public Smile(String code, int icon) {
            this.code = code;
            this.icon = icon;
        }
    }

    /** The panel's smileys, then the delete key. */
    public static List<Smile> getSmiles() {
        List<Smile> smiles = new ArrayList<>();
        for (Map.Entry<String, Integer> smile : SMILES.entrySet()) {
            smiles.add(new Smile(smile.getKey(), smile.getValue()));
        }
        smiles.add(new Smile("[del]", android.R.drawable.ic_input_delete));
        return smiles;
    }

    public static Spannable getSmiledText(Context context, Smile smile) {
        return getSmiledText(context, smile.code);
    }
}
