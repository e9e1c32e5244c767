/*
 * Builds both children in code: the back button pinned left at full height, and the title centred
 * horizontally in the bar. Both are public so that screens can show the button and set the title
 * themselves.
 */
package com.elnoren.mobile.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * A screen's title bar: a back button on the left (hidden until shown; it closes the screen) and the title.
 */
public class TitleBarView extends RelativeLayout {

    public final Button leftButton;
    public final TextView titleView;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftButton = new Button(context);
        leftButton.setText(R.string.title_back);
        leftButton.setVisibility(View.GONE);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is handed to the hosting Activity's onBackPressed; when the view's context
                // is not an Activity, such as a wrapped context, the tap does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        addView(leftButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        // 18 is in sp, the default unit of setTextSize.
        titleView.setTextSize(18);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(CENTER_HORIZONTAL);
        addView(titleView, titleParams);
    }
}
