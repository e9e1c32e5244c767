/*
 * setLabels rebuilds every child on each call: one TextView per group, then the input when
 * editable. Selection colours come from the listener only during setLabels, so a changed selection
 * shows only after setLabels runs again. onMeasure and onLayout share flow, which measures and
 * places children with the same wrap rule and an 8dp gap between labels and between rows.
 */
package com.elnoren.mobile.login.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.contacts.PersonGroup;
import com.fanzhou.util.DisplayUtils;

import java.util.List;

/**
 * Contact-group labels in rows that wrap. When editable, the labels are followed by an input for
 * a new group: the done key adds the typed name and the delete key in an empty input deletes the
 * last label. A tap on a label reports its index, and each label is drawn selected or not as the
 * listener says.
 */
public class LabelView extends ViewGroup {

    public interface OnItemOperateListener {
        void onItemClick(int index);

        void onItemAdd(String text);

        void onItemDelete();

        void onEditTextChanged(String text);

        boolean isItemSelected(int index);
    }

    private OnItemOperateListener listener;
    private EditText input;

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemOperateListener(OnItemOperateListener listener) {
        this.listener = listener;
    }

    /**
     * The listener must be set before this call for selection to show; with no listener every
     * label is drawn unselected and taps do nothing.
     */
    public void setLabels(List<PersonGroup> groups, boolean editable) {
        removeAllViews();
        int padding = DisplayUtils.dpToPx(getContext(), 6);
        for (int i = 0; i < groups.size(); i++) {
            final int index = i;
            boolean selected = listener != null && listener.isItemSelected(i);
            TextView label = new TextView(getContext());
            label.setText(groups.get(i).getName());
            label.setPadding(padding * 2, padding, padding * 2, padding);
            label.setBackgroundColor(selected ? 0xFF0099FF : 0xFFE9EBEC);
            label.setTextColor(selected ? Color.WHITE : 0xFF333333);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(index);
                    }
                }
            });
            addView(label);
        }
        if (editable) {
            // The input is made once and reused, so its typed text and listeners survive a
            // rebuild; removeAllViews detached it first, so adding it again is allowed.
            if (input == null) {
                createInput();
            }
            addView(input);
        }
    }

    public String getEditTextVal() {
        return input == null ? "" : input.getText().toString().trim();
    }

    private void createInput() {
        input = new EditText(getContext());
        input.setSingleLine();
        input.setHint("添加分组");
        input.setMinWidth(DisplayUtils.dpToPx(getContext(), 96));
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String text = getEditTextVal();
                // An empty input does nothing, but returning true still consumes the done action
                // either way.
                if (!text.isEmpty() && listener != null) {
                    // Clearing first fires afterTextChanged, so the listener hears
                    // onEditTextChanged("") before onItemAdd gets the name.
                    input.setText("");
                    listener.onItemAdd(text);
                }
                return true;
            }
        });
        input.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN deletes one label per press instead of two; requiring
                // an empty input lets backspace edit typed text first.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && input.getText().length() == 0 && listener != null) {
                    listener.onItemDelete();
                    return true;
                }
                return false;
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onEditTextChanged(s.toString());
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width is treated as unbounded, so flow keeps every child in one row.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int height = flow(width, false);
        // In the unbounded case the width reported is the one-row width; for example, children 50
        // and 60px wide with an 8px gap and no padding give 118.
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? contentWidth() : width,
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // flow with layout true measures nothing, so it places children using the sizes measured
        // in the last onMeasure.
        flow(r - l, true);
    }

    /** Gives the width the measured children take when placed in one row. */
    private int contentWidth() {
        int gap = DisplayUtils.dpToPx(getContext(), 8);
        int w = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            w += getChildAt(i).getMeasuredWidth() + (i > 0 ? gap : 0);
        }
        return w;
    }

    /** Places the children in rows within the width; gives the height they take. */
    private int flow(int width, boolean layout) {
        int gap = DisplayUtils.dpToPx(getContext(), 8);
        int right = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!layout) {
                // Each child may be at most the inner width, so a long label wraps its text
                // instead of running past the row; its height is left unconstrained.
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, right - getPaddingLeft()), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The x check keeps the first child of a row from wrapping; for example, width 200, no
            // padding, 8px gap, children 120 and 90: x becomes 128, and 128 + 90 = 218 > 200, so
            // the second starts a new row at rowHeight + 8.
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + w, y + h);
            }
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
        // The height is the last row's bottom plus bottom padding; with no children it is just the
        // top and bottom padding.
        return y + rowHeight + getPaddingBottom();
    }
}
