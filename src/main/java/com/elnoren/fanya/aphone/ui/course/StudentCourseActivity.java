package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.view.View;

import com.elnoren.fanya.common.model.CurrentSelection;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;

/**
 * A student's course screen: the selected class (CurrentSelection.clazz) shown by
 * ClazzDetailFragment; its resource list reports a finished refresh here.
 */
public class StudentCourseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_content, ClazzDetailFragment.newInstance(CurrentSelection.clazz)).commit();
        }
    }

    /** A refresh of the course's resources ended: the wait view goes. */
    public void onRefreshComplete() {
        View wait = findViewById(R.id.pgWait);
        if (wait != null) {
            wait.setVisibility(View.GONE);
        }
    }
}
