/*
 * Keeps the typed digits in a StringBuilder and mirrors them into four equal-width boxes built in
 * code, where "_" marks an empty box. appendDigit and deleteDigit keep the builder's length and
 * the filled boxes in step.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The face-to-face code being typed: four digit boxes filled from the left.
 */
public class FaceToFaceInputView extends LinearLayout {

    private static final int CODE_LENGTH = 4;
    private final StringBuilder code = new StringBuilder();
    private final TextView[] boxes = new TextView[CODE_LENGTH];

    public FaceToFaceInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < CODE_LENGTH; i++) {
            boxes[i] = new TextView(context);
            boxes[i].setGravity(Gravity.CENTER);
            boxes[i].setTextSize(28);
            boxes[i].setText("_");
            addView(boxes[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** Adds a digit; true once the code is complete (further digits are ignored). */
    public boolean appendDigit(String digit) {
        if (code.length() < CODE_LENGTH) {
            code.append(digit);
            // After appending, length - 1 is the box just filled: the third digit lands in
            // boxes[2]. This expects a single-character digit, because one box is filled per call
            // while the builder grows by the string's length.
            boxes[code.length() - 1].setText(digit);
        }
        return code.length() == CODE_LENGTH;
    }

    public void deleteDigit() {
        // Deleting from an empty code does nothing.
        if (code.length() > 0) {
            code.deleteCharAt(code.length() - 1);
            // After deleting, length is the index of the box just emptied: going from 3 digits to
            // 2 resets boxes[2].
            boxes[code.length()].setText("_");
        }
    }

    public String getInputText() {
        return code.toString();
    }
}
