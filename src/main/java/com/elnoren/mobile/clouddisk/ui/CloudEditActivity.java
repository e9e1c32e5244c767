/*
 * Shows one text field and, on confirm, posts the trimmed name as a UTF-8 multipart form to the
 * create-folder or the rename address, chosen by the mode extra. The request runs in an AsyncTask,
 * and onSaved reads its reply back on the main thread. The screen closes with the parsed entry
 * only when the server's result flag is true. Any failure while building or sending the request
 * becomes a null reply, which shows the generic error toast and keeps the screen open for another
 * try.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.elnoren.mobile.login.LoginManager;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.NetworkUtils;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Names a disk entry: mode 0 creates a folder in "folder", mode 1 renames "editItem". The server's
 * entry comes back as "editItem".
 */
public class CloudEditActivity extends BaseActivity {

    private CloudDiskFile1 folder;
    private CloudDiskFile1 editItem;
    private String token;
    /**
     * 0 creates a folder and any other value renames; the extra defaults to 0 when absent.
     */
    private int mode;
    private EditText nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_form);
        folder = getIntent().getParcelableExtra("folder");
        editItem = getIntent().getParcelableExtra("editItem");
        token = getIntent().getStringExtra("token");
        mode = getIntent().getIntExtra("mode", 0);
        ((TextView) findViewById(R.id.tvTitle)).setText(mode == 0 ? R.string.create_folder : R.string.common_modify);
        nameView = (EditText) findViewById(R.id.etContent);
        // The field starts with the entry's current name whenever one is given, in either mode.
        if (editItem != null) {
            nameView.setText(editItem.getName());
        }
        Button okButton = (Button) findViewById(R.id.btnOk);
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(nameView.getText().toString().trim());
            }
        });
    }

    private void save(final String name) {
        // The name is already trimmed, so a name made only of spaces is rejected here without any
        // request.
        if (StringUtils.isEmpty(name)) {
            ToastUtil.showToast(this, R.string.cloud_name_empty);
            return;
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    Charset utf8 = Charset.forName("UTF-8");
                    MultipartEntity form = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, utf8);
                    form.addPart("puid", new StringBody(LoginManager.getInstance(CloudEditActivity.this).getUserInfo().getPuid(), utf8));
                    form.addPart("name", new StringBody(name, utf8));
                    // A missing token is still sent, as an empty field.
                    form.addPart("_token", new StringBody(token == null ? "" : token, utf8));
                    if (mode == 0) {
                        // With no target folder, or a folder without an id, the new folder is
                        // created under id "0".
                        form.addPart("fldid", new StringBody(folder == null || folder.getResid() == null ? "0" : folder.getResid(), utf8));
                        return NetworkUtils.postMultipart(ApiUrls.getCloudCreateFolderUrl(), form);
                    }
                    // Rename mode relies on editItem; any exception here, like every other in this
                    // block, ends as a null reply.
                    form.addPart("resid", new StringBody(editItem.getResid(), utf8));
                    return NetworkUtils.postMultipart(ApiUrls.getCloudRenameUrl(), form);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String reply) {
                onSaved(reply);
            }
        }.execute();
    }

    private void onSaved(String reply) {
        JSONObject json = null;
        try {
            // A reply that is not valid JSON is treated the same as no reply.
            json = reply == null ? null : new JSONObject(reply);
        } catch (Exception e) {
            json = null;
        }
        if (json == null || !json.optBoolean("result")) {
            // A reply that parses but reports failure shows the server's own msg text instead of
            // the generic error.
            ToastUtil.showToast(this, json == null ? getString(R.string.cloud_error) : json.optString("msg"));
            return;
        }
        CloudDiskFile1 saved = JsonHelper.getInstance().fromJson(json.optJSONObject("data").toString(), CloudDiskFile1.class);
        // The created or renamed entry goes back under the same extra key that carried the rename
        // input.
        setResult(RESULT_OK, new Intent().putExtra("editItem", saved));
        finish();
    }
}
