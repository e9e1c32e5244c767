/*
 * Shows one group topic loaded from the server. The topic URL is built from "groupId" and
 * "topicId" in the "args" bundle, a MsgLoader fetches it as an AttTopic, and the finished callback
 * fills the title and text views.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.group.AttTopic;
import com.fanzhou.loader.MsgLoader;
import com.fanzhou.to.TMsg;

/**
 * A group topic's page (args "groupId", "topicId", "from"): the topic's title and text, from the
 * server.
 */
public class TopicBodyActivity extends BaseActivity {

    /**
     * Loader id of the topic request. initLoader with this id reconnects to a running or finished
     * load, as after a rotation, instead of fetching again.
     */
    private static final int LOADER_TOPIC = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_info);
        final TextView titleView = (TextView) findViewById(R.id.tvTitle);
        final TextView contentView = (TextView) findViewById(R.id.tvContent);
        titleView.setText(R.string.topic_body);
        Bundle args = getIntent().getBundleExtra("args");
        if (args == null) {
            // Without args only the fixed title is shown and nothing is loaded.
            return;
        }
        Bundle loaderArgs = new Bundle();
        loaderArgs.putString("url", ApiUrls.getTopicUrl(args.getString("groupId"), args.getInt("topicId")));
        getSupportLoaderManager().initLoader(LOADER_TOPIC, loaderArgs, new LoaderManager.LoaderCallbacks<TMsg<AttTopic>>() {
            @Override
            public Loader<TMsg<AttTopic>> onCreateLoader(int id, Bundle loaderArgs) {
                return new MsgLoader<>(TopicBodyActivity.this, loaderArgs, AttTopic.class, true);
            }

            @Override
            public void onLoadFinished(Loader<TMsg<AttTopic>> loader, TMsg<AttTopic> data) {
                // A result code of 1 with a message body counts as success. Anything else puts the
                // error text in the content view and leaves the fixed title.
                if (data.getResult() == 1 && data.getMsg() != null) {
                    titleView.setText(data.getMsg().getTitle());
                    contentView.setText(data.getMsg().getContent());
                } else {
                    contentView.setText(data.getErrorMsg());
                }
            }

            @Override
            public void onLoaderReset(Loader<TMsg<AttTopic>> loader) {
            }
        });
    }
}
