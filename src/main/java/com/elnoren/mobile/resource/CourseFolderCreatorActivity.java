/*
 * Runs the folder form. A tap on OK checks the trimmed name, disables the button and sends either
 * the create or the rename request on a new thread. The reply is passed back to the main thread
 * through handler, where answer either shows the server's message or finishes with the folder's
 * extras. The intent's extras are read both when sending and when answering, so the caller's
 * folderKey and folderId come back unchanged unless the reply carries a folder object.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.fanzhou.loader.Result;
import com.fanzhou.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes a course folder on the server (operation 0, in the folder whose cfid is the extra "cfid",
 * -1 for the top) or renames one (operation 1, with folderKey, folderId and folderName); then
 * answers RESULT_OK with the folder's folderKey, folderId and folderName. An empty name is refused.
 */
public class CourseFolderCreatorActivity extends Activity {

    /**
     * Bound to the main looper so that the worker thread's reply is handled on the thread where
     * views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_form);
        final Intent extras = getIntent();
        // Any operation other than 0 is treated as a rename, and a missing extra defaults to 0,
        // which means create.
        final boolean create = extras.getIntExtra("operation", 0) == 0;
        ((TextView) findViewById(R.id.tvTitle)).setText(create ? R.string.create_folder : R.string.res_course_rename);
        ((TextView) findViewById(R.id.tvContent)).setText(R.string.res_course_folder_name);
        final EditText nameView = (EditText) findViewById(R.id.etContent);
        // Prefills the box; on create without a folderName extra it starts empty.
        nameView.setText(extras.getStringExtra("folderName"));
        final TextView okButton = (TextView) findViewById(R.id.btnOk);
        okButton.setText(R.string.comment_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = nameView.getText().toString().trim();
                if (name.isEmpty()) {
                    ToastUtil.showToast(CourseFolderCreatorActivity.this, getString(R.string.res_course_folder_name_empty));
                    return;
                }
                // Stays disabled until the reply is handled, so a second tap cannot send the
                // request twice; it is enabled again after answer, on success or failure.
                okButton.setEnabled(false);
                final String uid = ApiUrls.getUid(CourseFolderCreatorActivity.this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Create sends the parent cfid, which is -1 (the top) when the extra is
                        // absent; rename sends the folder's key instead. Both requests carry the
                        // uid, which was read on the main thread before the thread started.
                        final Result result = create
                                ? ResourceManager2.post(ApiUrls.getCreateFolderUrl(), "uid", uid, "name", name,
                                        "cfid", String.valueOf(extras.getLongExtra("cfid", -1)))
                                : ResourceManager2.post(ApiUrls.getRenameFolderUrl(), "uid", uid,
                                        "key", extras.getStringExtra("folderKey"), "name", name);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                answer(result, name);
                                okButton.setEnabled(true);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    private void answer(Result result, String name) {
        // The activity may have been closed while the request ran; the reply is then dropped.
        if (isFinishing()) {
            return;
        }
        // Status 1 is success; any other status shows the server's message and leaves the form
        // open for another try.
        if (result.getStatus() != 1) {
            ToastUtil.showToast(this, result.getMessage());
            return;
        }
        Intent data = new Intent();
        // Defaults come first: for a rename they are the caller's own key and id, and for a create
        // without those extras they are null and -1.
        data.putExtra("folderKey", getIntent().getStringExtra("folderKey"));
        data.putExtra("folderId", getIntent().getLongExtra("folderId", -1));
        try {
            // When the reply's data holds a folder object, its key and cfid replace the defaults.
            // For example, a reply whose folder has cfid 42 returns folderId 42.
            JSONObject folder = new JSONObject(result.getRawData()).optJSONObject("folder");
            if (folder != null) {
                data.putExtra("folderKey", folder.getString("key"));
                data.putExtra("folderId", folder.getLong("cfid"));
            }
        } catch (JSONException e) {
            // a reply without the folder answers with what was given
        }
        // The name returned is the trimmed one that was sent, not one read from the reply.
        data.putExtra("folderName", name);
        setResult(RESULT_OK, data);
        finish();
    }
}
