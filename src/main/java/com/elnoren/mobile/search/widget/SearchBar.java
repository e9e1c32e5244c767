package com.elnoren.mobile.search.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The search bar at the top of a list: a rounded box with the search text, over a background
 * that setContainerColor colours. A tap on it opens the search (the screen's click listener).
 */
public class SearchBar extends LinearLayout {

    private final TextView searchText;

    public SearchBar(Context context) {
        this(context, null);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(0xFFF2F2F2);
        searchText = new TextView(context);
        searchText.setId(com.elnoren.mobile.R.id.container);
        searchText.setGravity(Gravity.CENTER);
        searchText.setTextColor(0xFF999999);
        searchText.setPadding(padding, padding, padding, padding);
        GradientDrawable box = new GradientDrawable();
        box.setColor(Color.WHITE);
        box.setCornerRadius(4 * density);
        searchText.setBackground(box);
        addView(searchText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setSearchText(CharSequence text) {
        searchText.setText(text);
    }

    public void setSearchText(int textRes) {
        searchText.setText(textRes);
    }

    /** Colours the bar around the search box. */
    public void setContainerColor(int color) {
        setBackgroundColor(color);
    }
}
