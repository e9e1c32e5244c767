/*
 * Fills the screen with one image on black, loaded by ImageLoader2 from "imageUrl" in the "args"
 * bundle; tapping anywhere closes it.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fanzhou.util.ImageLoader2;

/**
 * Shows a user's avatar at full size (args "imageUrl"); a tap closes it.
 */
public class UserAvatarViewerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(image);
        Bundle args = getIntent().getBundleExtra("args");
        // With no args or no URL, the screen stays black until tapped.
        if (args != null && args.getString("imageUrl") != null) {
            ImageLoader2.load(this, args.getString("imageUrl"), image);
        }
    }
}
