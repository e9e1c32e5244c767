/*
 * Wraps the icon and label in an inner row, so that show and hide toggle only that row while the
 * footer view itself stays in place; it starts hidden.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The course list's last row, leading to the deleted courses: an icon and a label, shown or
 * hidden as a whole.
 */
public class EndClassFooter extends LinearLayout {

    private final LinearLayout content;
    private final ImageView iconView;
    private final TextView labelView;

    public EndClassFooter(Context context) {
        super(context);
        content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER_VERTICAL);
        // 12dp converted to pixels with the screen density, used both as the row's padding and as
        // the gap between icon and label.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        labelView = new TextView(context);
        labelView.setPadding(padding, 0, 0, 0);
        content.addView(iconView);
        content.addView(labelView);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        hide();
    }

    public void setIcon(int iconRes) {
        iconView.setImageResource(iconRes);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void show() {
        content.setVisibility(VISIBLE);
    }

    /**
     * GONE collapses the inner row, so a hidden footer takes up no room for it.
     */
    public void hide() {
        content.setVisibility(GONE);
    }
}
