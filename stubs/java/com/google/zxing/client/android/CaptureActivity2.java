package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the zxing scan screen (a camera device screen, not rebuilt here): it shows where
 * the camera preview would be, and going back answers RESULT_CANCELED, as a scan given up does.
 */
public class CaptureActivity2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView preview = new TextView(this);
        preview.setGravity(Gravity.CENTER);
        preview.setText("camera");
        setContentView(preview);
        setResult(RESULT_CANCELED);
    }
}
