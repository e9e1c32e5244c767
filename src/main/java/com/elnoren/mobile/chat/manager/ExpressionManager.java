package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ExpressionInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The stickers the chat knows, by their id (a message's expression_id).
 */
public final class ExpressionManager {

    private static ExpressionManager instance;

    private final Map<String, ExpressionInfo> expressions = new HashMap<>();

    private ExpressionManager() {
        add(expressions, new ExpressionInfo("ee_1", "expression_like", R.drawable.expression_like));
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
}
