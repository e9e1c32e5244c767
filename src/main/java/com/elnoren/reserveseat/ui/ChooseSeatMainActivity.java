/*
 * Shows the shared simple-info layout with its title set to the seat-choosing string. It reads
 * nothing from the intent and does nothing more.
 */
package com.elnoren.reserveseat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The seat-choosing screen a page opens.
 */
public class ChooseSeatMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_info);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.seat_choose);
    }
}
