/*
 * Builds its layout in code: a large, centred TextView inside a ScrollView that shows the
 * MessageText extra and closes on a tap.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A message's text alone, large, on the whole screen (extra "MessageText"); a tap closes it.
 */
public class ChatMessageBigTextActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setTextSize(26);
        textView.setTextIsSelectable(false);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(32, 32, 32, 32);
        textView.setText(getIntent().getStringExtra("MessageText"));
        ScrollView scroll = new ScrollView(this);
        // fillViewport stretches the text view to the full screen height. Short text then centres
        // vertically, and a tap anywhere lands on the text view.
        scroll.setFillViewport(true);
        scroll.addView(textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(scroll);
    }
}
