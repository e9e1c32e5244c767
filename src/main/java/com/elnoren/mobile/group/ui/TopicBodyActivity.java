package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * A group topic's page (args "groupId", "topicId", "from"); the topic area's screen comes with
 * its issue, this one names the topic it was asked for.
 */
public class TopicBodyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_info);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.topic_body);
        Bundle args = getIntent().getBundleExtra("args");
        if (args != null) {
            ((TextView) findViewById(R.id.tvContent)).setText(
                    getString(R.string.topic_body_of, args.getString("groupId"), args.getInt("topicId")));
        }
    }
}
