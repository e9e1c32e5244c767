/*
 * Builds its four rows in the constructor from KEYS, one equal-width button per key, so it needs
 * no layout file. Each button's click checks its own key. The delete key goes to onDelete, and any
 * other key goes to onInput with its digit text.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A digit keyboard: rows 1-3, 4-6, 7-9 and 0 with a delete key; the listener hears each key.
 */
public class KeyboardView extends LinearLayout {

    /**
     * The empty key fills the blank bottom-left slot. It is disabled, so it never reaches the
     * listener.
     */
    private static final String[][] KEYS = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"", "0", "←"}};
    private OnInputChangedListener listener;

    public interface OnInputChangedListener {
        void onInput(String content);

        void onDelete();
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (String[] row : KEYS) {
            LinearLayout line = new LinearLayout(context);
            for (final String key : row) {
                Button button = new Button(context);
                button.setText(key);
                button.setTag(key);
                button.setEnabled(!key.isEmpty());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps made before setOnInputChanged is called are dropped.
                        if (listener == null) {
                            return;
                        }
                        if ("←".equals(key)) {
                            listener.onDelete();
                        } else {
                            listener.onInput(key);
                        }
                    }
                });
                // Width 0 with weight 1 splits each row into three equal columns.
                line.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnInputChanged(OnInputChangedListener listener) {
        this.listener = listener;
    }
}
