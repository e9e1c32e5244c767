/*
 * Shows the simple-info layout titled with the book-detail string and puts the raw id from the
 * intent in the content view. With no such extra, the content view gets null and shows no text.
 */
package com.fanzhou.bookstore.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * A bookstore (OPDS) book's details, by the id under EXTRA_BOOK_ID.
 */
public class OpdsBookDetailActivity extends Activity {

    public static final String EXTRA_BOOK_ID = "bookId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_info);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.book_detail);
        ((TextView) findViewById(R.id.tvContent)).setText(getIntent().getStringExtra(EXTRA_BOOK_ID));
    }
}
