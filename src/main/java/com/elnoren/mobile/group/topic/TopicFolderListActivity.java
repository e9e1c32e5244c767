/*
 * Hosts a TopicFolderListFragment, built from this activity's intent extras, in the flContainer
 * view, and lets that fragment handle back presses first.
 */
package com.elnoren.mobile.group.topic;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;

public class TopicFolderListActivity extends BaseActivity2 {

    private TopicFolderListFragment folderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        folderFragment = TopicFolderListFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, folderFragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (folderFragment == null) {
            finish();
        } else {
            // The activity finishes only when the fragment's onBackPressed returns false; a true
            // return keeps it open.
            if (!folderFragment.onBackPressed()) {
                finish();
            }
        }
    }
}
