package com.elnoren.mobile.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fanzhou.scholarship.ui.BookDetailActivity;

/**
 * Opens what a shared link names: with "_key_WeiXinLoading_type" 1, a book's details (the book
 * extras are handed on).
 */
public class WeiXinLoadingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("_key_WeiXinLoading_type", 0) == 1) {
            Intent book = new Intent(this, BookDetailActivity.class);
            book.putExtras(getIntent());
            startActivity(book);
        }
        finish();
    }
}
