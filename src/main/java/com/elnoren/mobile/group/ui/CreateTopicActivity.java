/*
 * Sets up the shared edit form as the topic creation screen. It titles the page, shows the name of
 * the Group parcelled under "groupInfo" in the "args" bundle, and labels the OK button as publish.
 * A tap on that button only returns RESULT_OK to the caller and closes the screen.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;

/**
 * Writes a topic in the group it is given (args "groupInfo", optional "folder" and "source").
 */
public class CreateTopicActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_form);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.topic_create);
        Bundle args = getIntent().getBundleExtra("args");
        // With no "args" bundle, or no group in it, the content view keeps its layout text.
        Group group = args != null ? (Group) args.getParcelable("groupInfo") : null;
        if (group != null) {
            ((TextView) findViewById(R.id.tvContent)).setText(group.getName());
        }
        TextView okButton = (TextView) findViewById(R.id.btnOk);
        okButton.setText(R.string.topic_publish);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
