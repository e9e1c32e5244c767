package com.elnoren.mobile.resource;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.resource.subject.SubjectListEditorFragment;

/**
 * Hosts SubjectListEditorFragment with the Intent's extras as its arguments: operation 0 edits a
 * folder of the course list (folderKey), operation 1 moves the pending move's items (moveMethod).
 * Folders opened inside it stack in its container; back returns through them.
 */
public class SubjectListEditorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState == null) {
            Fragment fragment = new SubjectListEditorFragment();
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
        }
    }

    /** A folder made from the editor: the list is loaded again, and the editor shows it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && (requestCode & 0xffff0000) == 0) {
            ResourceManager2.getInstance().reloadResources(this);
        }
    }
}
