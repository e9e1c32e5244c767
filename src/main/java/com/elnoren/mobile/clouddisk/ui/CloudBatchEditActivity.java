/*
 * Takes a folder, a disk token and the folder's entries from the intent, lists the entry names
 * with checkboxes, and acts on the checked rows. Move hands the checked entries, the folder and
 * the token to CloudChooseFolderActivity, and finishes with RESULT_OK only when that screen
 * returns RESULT_OK. Delete sends all checked resids in one request; it finishes with RESULT_OK
 * when the reply's result is true, and otherwise stays open and shows the error. Checked rows are
 * matched to entries by position, so the list order must not change while the screen is open.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.elnoren.mobile.login.LoginManager;
import com.fanzhou.util.NetworkUtils;
import com.fanzhou.util.ToastUtil;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Edits several entries of a folder at once: check them, then move them (CloudChooseFolderActivity
 * picks the target) or delete them. RESULT_OK tells the caller the folder changed.
 */
public class CloudBatchEditActivity extends BaseActivity {

    /**
     * Request code for the folder chooser. onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST_MOVE = 20630;

    private CloudDiskFile1 folder;
    private String token;
    private ArrayList<CloudDiskFile1> files;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_choice_list);
        folder = getIntent().getParcelableExtra("folder");
        token = getIntent().getStringExtra("token");
        files = getIntent().getParcelableArrayListExtra("list");
        // A missing list extra leaves an empty screen instead of failing when the names are built
        // below.
        if (files == null) {
            files = new ArrayList<CloudDiskFile1>();
        }
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.batch_editing);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnRight).setVisibility(View.GONE);
        ArrayList<String> names = new ArrayList<String>();
        for (CloudDiskFile1 file : files) {
            names.add(file.getName());
        }
        listView = (ListView) findViewById(R.id.lv_choice);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        Button moveButton = (Button) findViewById(R.id.btn_action);
        moveButton.setText(R.string.common_move);
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveChecked();
            }
        });
        Button deleteButton = (Button) findViewById(R.id.btn_action2);
        deleteButton.setText(R.string.common_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteChecked();
            }
        });
    }

    /**
     * Walks every entry index and keeps those whose position is checked. Positions and entries
     * line up because the adapter's names were built in files order. For example, checks on rows 0
     * and 2 of three give entries 0 and 2.
     */
    private ArrayList<CloudDiskFile1> checkedFiles() {
        ArrayList<CloudDiskFile1> checked = new ArrayList<CloudDiskFile1>();
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        for (int i = 0; i < files.size(); i++) {
            // getCheckedItemPositions returns null when the list has no choice mode, and that
            // gives an empty selection here.
            if (positions != null && positions.get(i)) {
                checked.add(files.get(i));
            }
        }
        return checked;
    }

    private void moveChecked() {
        ArrayList<CloudDiskFile1> checked = checkedFiles();
        // With nothing checked the button does nothing and shows no message.
        if (checked.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, CloudChooseFolderActivity.class);
        intent.putParcelableArrayListExtra("moveList", checked);
        intent.putExtra("parentItem", folder);
        intent.putExtra("token", token);
        startActivityForResult(intent, REQUEST_MOVE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MOVE && resultCode == RESULT_OK) {
            // Passes the chooser's success on to the caller. On any other result this screen stays
            // open with its checks.
            setResult(RESULT_OK);
            finish();
        }
    }

    private void deleteChecked() {
        ArrayList<CloudDiskFile1> checked = checkedFiles();
        if (checked.isEmpty()) {
            return;
        }
        StringBuilder resids = new StringBuilder();
        for (CloudDiskFile1 file : checked) {
            // Joins the resids with commas and no leading separator, so resids a, b and c give
            // "a,b,c".
            resids.append(resids.length() == 0 ? "" : ",").append(file.getResid());
        }
        // Precondition: a user is logged in, since getPuid is called directly on getUserInfo's
        // result.
        final String url = ApiUrls.getCloudDeleteUrl(LoginManager.getInstance(this).getUserInfo().getPuid(),
                resids.toString(), token);
        // The request runs off the main thread, and onPostExecute then updates the activity on the
        // main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return NetworkUtils.fetchString(url);
                } catch (Exception e) {
                    // Any failure becomes null, which onPostExecute shows as the generic cloud
                    // error.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String reply) {
                JSONObject json = null;
                try {
                    // A reply that is not JSON is treated the same as no reply.
                    json = reply == null ? null : new JSONObject(reply);
                } catch (Exception e) {
                    json = null;
                }
                // Only an explicit true result finishes the screen. A false or missing result
                // shows the server's msg, which optString turns into empty text when msg is
                // absent.
                if (json != null && json.optBoolean("result")) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showToast(CloudBatchEditActivity.this,
                            json == null ? getString(R.string.cloud_error) : json.optString("msg"));
                }
            }
        }.execute();
    }
}
