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
 * A search screen: a search box over the area R.id.fragment_search, where the subclass shows
 * what it finds for the keywords (in the fragment createFragment gives, when it gives one).
 * Subclasses set searchType (what is searched) before onCreate.
 */
public abstract class BaseSearchActivity extends BaseActivity {

    protected int searchType;
    protected EditText searchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_search);
        searchEdit = (EditText) findViewById(R.id.etSearch);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submit();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Fragment fragment = createFragment();
        if (savedInstanceState == null && fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_search, fragment).commit();
        }
    }

    /** The fragment that shows what is found; null when the subclass shows it otherwise. */
    protected Fragment createFragment() {
        return null;
    }

    /** Shows or hides the searching indicator. */
    protected void setSearching(boolean searching) {
        findViewById(R.id.pgWait).setVisibility(searching ? View.VISIBLE : View.GONE);
    }

    private void submit() {
        String keywords = searchEdit.getText().toString().trim();
        if (!keywords.isEmpty()) {
            hideSoftInput();
            search(keywords);
        }
    }

    /** Shows what is found for the keywords. */
    protected abstract void search(String keywords);
}
