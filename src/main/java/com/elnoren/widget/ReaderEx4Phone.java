/*
 * Shows a file's whole text in a padded, scrollable TextView. onCreate builds the views, then
 * reads the path of the intent's data URI with read; with no data, the view stays empty.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the text file the intent's data names (a file URI).
 */
public class ReaderEx4Phone extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        // 16 dp in pixels: at a density of 2.0 this is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
        Uri data = getIntent().getData();
        if (data != null) {
            textView.setText(read(data.getPath()));
        }
    }

    private static String read(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // Decoding only after all chunks are collected keeps a multi-byte UTF-8 character
                // that is split across two 8 KB reads from being garbled.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Any read error, such as a missing file, shows as empty text rather than an error.
            return "";
        }
    }
}
