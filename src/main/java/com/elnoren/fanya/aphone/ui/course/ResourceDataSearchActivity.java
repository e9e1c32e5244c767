/*
 * A search screen for the resources of one course. The base class hosts the fragment that
 * createFragment returns. Each search passes the typed keywords, together with the course id read
 * from the launching intent, to that fragment.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.BaseSearchActivity;
import com.fanzhou.util.ImageLoader2;

public class ResourceDataSearchActivity extends BaseSearchActivity {
    private CourseResourceFragment searchFragment;
    private String courseId;

    @Override
    protected Fragment createFragment() {
        // Built once and kept, so that search() reaches the same fragment instance that was handed
        // to the base class.
        if (searchFragment == null) {
            searchFragment = new CourseResourceFragment();
        }
        return searchFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseId = getIntent().getStringExtra("courseId");
        setSearching(false);
    }

    @Override
    protected void search(String keywords) {
        // A search is dropped when no fragment exists yet or when the fragment reports that it is
        // finishing.
        if (searchFragment != null && !searchFragment.isFinishing()) {
            searchFragment.search(courseId, keywords);
        }
    }

    @Override
    public void onBackPressed() {
        // The soft keyboard is hidden before the screen closes.
        ImageLoader2.hideSoftInput(ResourceDataSearchActivity.this, searchEdit);
        super.onBackPressed();
    }
}
