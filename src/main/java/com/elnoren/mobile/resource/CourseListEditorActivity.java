package com.elnoren.mobile.resource;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Edits the course list: sorts a folder (operation 0, folderKey, sortable) or moves a course (operation 1, moveMethod).
 */
public class CourseListEditorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_info);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.res_course_edit_list);
    }
}
