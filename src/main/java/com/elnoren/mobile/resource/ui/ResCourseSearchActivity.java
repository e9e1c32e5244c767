/*
 * Hosts a ResourceListFragment in the search layout and passes it the keyword as the user types,
 * so filtering happens in the list itself.
 */
package com.elnoren.mobile.resource.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.resource.ResCourseFragment;
import com.elnoren.mobile.resource.ResourceListFragment;

/**
 * Searches the course list (extra mode, as the list has it): the typed keyword filters the
 * ResourceListFragment below it. In the pick-chapter mode a picked chapter is this screen's answer.
 */
public class ResCourseSearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_res_course_search);
        // After the activity is recreated, the fragment manager has already restored the fragment,
        // so that one is reused. Adding another would stack a second list in the container.
        ResourceListFragment found = (ResourceListFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (found == null) {
            Bundle args = new Bundle();
            // The list receives only the mode; a missing extra falls back to MODE_NORMAL.
            args.putInt("mode", getIntent().getIntExtra("mode", ResCourseFragment.MODE_NORMAL));
            found = ResourceListFragment.newInstance(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, found).commit();
        }
        final ResourceListFragment results = found;
        ((EditText) findViewById(R.id.et_keyword)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit with the trimmed text, so typing " math " filters by
                // "math" and clearing the field passes an empty keyword.
                results.setKeyword(s.toString().trim());
            }
        });
    }
}
