/*
 * Shows a course detail screen by placing a CourseDetailFragment, built from the intent's "course"
 * parcelable, into the activity's fragment container.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;

public class TeacherCourseKnowledgeActivity extends BaseActivity2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        FragmentManager fm = getSupportFragmentManager();
        CourseDetailFragment detailFragment = CourseDetailFragment.newInstance((Course) getIntent().getParcelableExtra("course"));
        // When the intent has extras, setArguments makes them the fragment's whole arguments
        // bundle, replacing any bundle it had.
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            detailFragment.setArguments(arguments);
        }
        fm.beginTransaction().replace(R.id.fragment_content, detailFragment).commit();
    }
}
