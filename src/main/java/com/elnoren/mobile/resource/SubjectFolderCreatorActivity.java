package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Intent;

/**
 * Makes a folder of the course list inside the folder cfid (-1 for the top), as the subject list
 * editor opens it; the course folder creator does the work and answers.
 */
public class SubjectFolderCreatorActivity extends CourseFolderCreatorActivity {

    public static void start(Activity activity, long cfid, int requestCode) {
        Intent intent = new Intent(activity, SubjectFolderCreatorActivity.class);
        intent.putExtra("operation", 0);
        intent.putExtra("cfid", cfid);
        activity.startActivityForResult(intent, requestCode);
    }
}
