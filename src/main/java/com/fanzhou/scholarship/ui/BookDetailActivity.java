/*
 * Shows the book's name as the title and its id as the content, both read from the starting
 * intent's extras.
 */
package com.fanzhou.scholarship.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * A book's details: its name and id from the extras.
 */
public class BookDetailActivity extends Activity {

    public static final String KEY_BOOK_NAME = "bookName";
    public static final String KEY_BOOK_ID = "bookId";
    public static final String KEY_LANGUAGE_TYPE = "languageType";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold tvTitle and tvContent, or the casts below fail on null.
        setContentView(R.layout.activity_simple_info);
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getCharSequenceExtra(KEY_BOOK_NAME));
        ((TextView) findViewById(R.id.tvContent)).setText(getIntent().getCharSequenceExtra(KEY_BOOK_ID));
    }
}
