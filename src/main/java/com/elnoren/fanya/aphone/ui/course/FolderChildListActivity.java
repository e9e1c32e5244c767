package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;

/**
 * A folder of a course's resources (extras courseId, rootId, title): its items, paged, with a
 * search inside the folder behind the search button.
 */
public class FolderChildListActivity extends BaseActivity implements View.OnClickListener {

    private CourseResourceFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_child_list);
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.btnLeft).setOnClickListener(this);
        Button search = (Button) findViewById(R.id.btnRight);
        search.setText(R.string.search);
        search.setOnClickListener(this);
        if (savedInstanceState == null) {
            fragment = CourseResourceFragment.newInstance(getIntent().getStringExtra("courseId"),
                    getIntent().getStringExtra("rootId"), null, 1);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
        } else {
            fragment = (CourseResourceFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            onBackPressed();
        } else if (v.getId() == R.id.btnRight) {
            // the folder's list comes again with the search box above it
            fragment.setSearching(true);
            fragment.refresh();
        }
    }
}
