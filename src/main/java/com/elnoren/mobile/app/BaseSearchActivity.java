package com.elnoren.mobile.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * A search screen: a keyword box over the fragment that createFragment gives; a typed keyword
 * is handed to search() when the keyboard's search key or the search button is pressed.
 */
public abstract class BaseSearchActivity extends BaseActivity {

    protected EditText searchEdit;
    private View searchingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_search);
        searchEdit = (EditText) findViewById(R.id.et_keyword);
        searchingView = findViewById(R.id.pgWait);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    startSearch();
                    return true;
                }
                return false;
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, createFragment()).commit();
        }
    }

    private void startSearch() {
        String keywords = searchEdit.getText().toString().trim();
        if (keywords.length() > 0) {
            hideSoftInput();
            search(keywords);
        }
    }

    /** The fragment that shows the results. */
    protected abstract Fragment createFragment();

    protected abstract void search(String keywords);

    /** Shows or hides the searching indicator. */
    protected void setSearching(boolean searching) {
        searchingView.setVisibility(searching ? View.VISIBLE : View.GONE);
    }
}
