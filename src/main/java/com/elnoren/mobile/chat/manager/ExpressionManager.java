package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ExpressionInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The stickers and smileys the chat knows: stickers by their id (a message's expression_id),
 * smileys by their code in a text, e.g. "[smile]".
 */
public final class ExpressionManager {

    private static ExpressionManager instance;

    private final Map<String, ExpressionInfo> expressions = new HashMap<>();
    private final Map<String, ExpressionInfo> smileys = new HashMap<>();

    private ExpressionManager() {
        add(expressions, new ExpressionInfo("ee_1", "expression_like", R.drawable.expression_like));
        add(smileys, new ExpressionInfo("[smile]", "ee_smile", R.drawable.ee_smile));
        add(smileys, new ExpressionInfo("[sad]", "ee_sad", R.drawable.ee_sad));
    }

    private static void add(Map<String, ExpressionInfo> map, ExpressionInfo info) {
        map.put(info.getId(), info);
    }

    public static synchronized ExpressionManager getInstance(Context context) {
        if (instance == null) {
            instance = new ExpressionManager();
        }
        return instance;
    }

    /** The sticker with this id, or null when it is unknown. */
    public ExpressionInfo getExpression(String id) {
        return expressions.get(id);
    }

    /** The smiley with this code, or null when it is unknown. */
    public ExpressionInfo getSmiley(String code) {
        return smileys.get(code);
    }
}
