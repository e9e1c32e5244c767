/*
 * Hosts CourseDetailFragment for CurrentSelection.course and adds the intent's extras to that
 * fragment's arguments.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;

import com.elnoren.fanya.common.model.CurrentSelection;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;

/**
 * The knowledge tree of the selected course (CurrentSelection.course), shown by
 * CourseDetailFragment with the intent's extras.
 */
public class CourseKnowledgeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // After recreation the fragment manager restores the fragment, so a new one is added only
        // the first time.
        if (savedInstanceState == null) {
            CourseDetailFragment fragment = CourseDetailFragment.newInstance(CurrentSelection.course);
            if (getIntent().getExtras() != null) {
                // The extras are added after the course, so an extra named "course" would replace
                // it.
                fragment.getArguments().putAll(getIntent().getExtras());
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commit();
        }
    }
}
