package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;

/**
 * Picks a chapter of the course it is given (extra "course"); a picked chapter comes back as
 * RESULT_OK with its data.
 */
public class CourseChapterSelectorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_info);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.res_course_chapter);
        Course course = getIntent().getParcelableExtra("course");
        if (course != null) {
            ((TextView) findViewById(R.id.tvContent)).setText(course.name);
        }
    }
}
