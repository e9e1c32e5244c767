/*
 * Lets the user name a new topic folder and posts it to the server. create() checks the name,
 * builds a UTF-8 multipart form in the entity field and restarts loader 0. onCreateLoader hands
 * that entity to a DataLoader, whose background step parses the reply into a TopicFolder. On
 * success the folder is returned to the caller with folderType 1 and the screen closes.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.login.LoginManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Makes a topic folder in the group ("groupInfo") inside the folder "rootFolderId"; the result
 * carries folderType 1 and the new "topicFolder".
 */
public class TopicCreateFolderActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Result> {

    private EditText nameView;
    /**
     * Written by create() just before the loader restarts, and read by onCreateLoader, so the
     * loader gets the latest form.
     */
    private MultipartEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_form);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.topic_folder_create);
        nameView = (EditText) findViewById(R.id.etContent);
        nameView.setHint(R.string.topic_folder_name_hint);
        TextView okButton = (TextView) findViewById(R.id.btnOk);
        okButton.setText(R.string.comment_done);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create();
            }
        });
    }

    private void create() {
        String name = nameView.getText().toString().trim();
        // The name is trimmed first, so a name of only spaces is rejected too, with the hint text
        // shown as the message.
        if (StringUtils.isEmpty(name)) {
            ToastUtil.showToast(this, R.string.topic_folder_name_hint);
            return;
        }
        Bundle extras = getIntent().getExtras();
        // Read from the intent's own extras, not from an "args" bundle as other screens here do.
        Group group = extras.getParcelable("groupInfo");
        Charset utf8 = Charset.forName("utf-8");
        entity = new MultipartEntity();
        try {
            entity.addPart("puid", new StringBody(LoginManager.getInstance(this).getUserInfo().getPuid(), utf8));
            entity.addPart("circleId", new StringBody(group.getId(), utf8));
            // A missing "rootFolderId" reads as 0.
            entity.addPart("pid", new StringBody(String.valueOf(extras.getInt("rootFolderId")), utf8));
            entity.addPart("name", new StringBody(name, utf8));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected; it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getCreateTopicFolderUrl());
        // restartLoader rather than initLoader, so each tap sends a new request with the current
        // entity instead of reusing an earlier result.
        getSupportLoaderManager().restartLoader(0, args, this);
    }

    @Override
    public Loader<Result> onCreateLoader(int id, Bundle args) {
        DataLoader loader = new DataLoader(this, args, entity);
        loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(android.content.Context context, int id, Result result) {
                // onLoadFinished casts getData() to TopicFolder, which relies on this parse.
                DataParser.parseObject(context, result, TopicFolder.class);
            }
        });
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Result> loader, Result result) {
        // Destroying the loader at once keeps its result from being delivered again, which would
        // repeat the toast or the finish.
        getSupportLoaderManager().destroyLoader(loader.getId());
        if (result.getStatus() != 1) {
            ToastUtil.showToast(this, result.getMessage());
            return;
        }
        Intent data = new Intent();
        data.putExtra("folderType", 1);
        data.putExtra("topicFolder", (TopicFolder) result.getData());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onLoaderReset(Loader<Result> loader) {
    }
}
