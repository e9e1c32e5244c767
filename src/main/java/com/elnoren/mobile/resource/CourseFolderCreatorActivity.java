package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Names a new course folder (operation 0) or renames one (operation 1, with folderKey, folderId
 * and folderName); answers RESULT_OK with folderKey, folderId and the name typed as folderName.
 */
public class CourseFolderCreatorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_form);
        final Intent extras = getIntent();
        ((TextView) findViewById(R.id.tvTitle)).setText(extras.getIntExtra("operation", 0) == 0
                ? R.string.create_folder : R.string.res_course_rename);
        ((TextView) findViewById(R.id.tvContent)).setText(R.string.res_course_folder_name);
        final EditText nameView = (EditText) findViewById(R.id.etContent);
        nameView.setText(extras.getStringExtra("folderName"));
        TextView okButton = (TextView) findViewById(R.id.btnOk);
        okButton.setText(R.string.comment_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("folderKey", extras.getStringExtra("folderKey"));
                data.putExtra("folderId", extras.getLongExtra("folderId", -1));
                data.putExtra("folderName", nameView.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
