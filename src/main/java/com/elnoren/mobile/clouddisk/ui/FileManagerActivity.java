/*
 * Keeps one current folder, starting at the external storage root, and rebuilds the list from
 * scratch each time that folder changes. Checked files are held as ImportFileInfo paths in a list
 * that outlives folder changes. A selection can therefore span several folders, and it is restored
 * by matching absolute paths whenever a folder is shown again. The upload screen does the
 * transfer, and its successful result is passed through unchanged to this screen's caller.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Picks phone files for the disk: browses the phone's storage (folders open, files are checked),
 * then uploads the checked ones to "folderId" through UploadListActivity and hands its result
 * ("data", the new entries) back to the caller.
 */
public class FileManagerActivity extends BaseActivity {

    /**
     * Request code for the upload screen; only a result with this code and RESULT_OK finishes this
     * screen.
     */
    private static final int REQUEST_UPLOAD = 20631;

    /**
     * Back stops climbing at this folder, so browsing never goes above external storage.
     */
    private final File root = Environment.getExternalStorageDirectory();
    private File current = root;
    private final List<File> entries = new ArrayList<File>();
    /**
     * Files checked in every folder visited, in the order they were checked; declared as an
     * ArrayList so upload can pass it whole as one intent extra.
     */
    private final ArrayList<ImportFileInfo> checked = new ArrayList<ImportFileInfo>();
    private ListView listView;
    private Button uploadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_choice_list);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.file_manager);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnRight).setVisibility(View.GONE);
        findViewById(R.id.btn_action2).setVisibility(View.GONE);
        uploadButton = (Button) findViewById(R.id.btn_action);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
        listView = (ListView) findViewById(R.id.lv_choice);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match entries because the adapter's names are built from entries in
                // the same order.
                File entry = entries.get(position);
                if (entry.isDirectory()) {
                    current = entry;
                    showFolder();
                } else {
                    toggle(entry);
                }
            }
        });
        showFolder();
    }

    private void showFolder() {
        entries.clear();
        // listFiles gives null when the folder cannot be read, which leaves the list empty instead
        // of failing.
        File[] list = current.listFiles();
        if (list != null) {
            Arrays.sort(list, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Folders sort before files, then names compare ignoring case: for example
                    // docs/ and Music/ come first, then a.txt and B.pdf.
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            entries.addAll(Arrays.asList(list));
        }
        List<String> names = new ArrayList<String>();
        for (File entry : entries) {
            // A trailing slash marks folders in the row text, since the multiple-choice rows show
            // no icon.
            names.add(entry.isDirectory() ? entry.getName() + "/" : entry.getName());
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // A new adapter starts with no check marks, so they are set again from the checked paths;
        // folders never enter that list and stay unchecked.
        for (int i = 0; i < entries.size(); i++) {
            listView.setItemChecked(i, indexOfChecked(entries.get(i)) >= 0);
        }
        updateUploadButton();
    }

    /**
     * Linear search by absolute path, because a new ImportFileInfo is made on every toggle and
     * cannot be matched by identity; returns -1 when the file is not checked.
     */
    private int indexOfChecked(File file) {
        for (int i = 0; i < checked.size(); i++) {
            if (checked.get(i).getAbsolutePath().equals(file.getAbsolutePath())) {
                return i;
            }
        }
        return -1;
    }

    private void toggle(File file) {
        int index = indexOfChecked(file);
        if (index >= 0) {
            checked.remove(index);
        } else {
            checked.add(new ImportFileInfo(file.getAbsolutePath()));
        }
        updateUploadButton();
    }

    private void updateUploadButton() {
        // With three files checked, the button reads the upload label followed by (3). With none
        // it is disabled, so an upload never starts with an empty list.
        uploadButton.setText(getString(R.string.upload_action) + "(" + checked.size() + ")");
        uploadButton.setEnabled(!checked.isEmpty());
    }

    private void upload() {
        Intent intent = new Intent(this, UploadListActivity.class);
        intent.putExtra("selectFile", checked);
        intent.putExtra("mode", UploadListActivity.MODE_DEFAULT);
        // The target folder id is passed on as received, or null if the caller gave none.
        intent.putExtra("folderId", getIntent().getStringExtra("folderId"));
        startActivityForResult(intent, REQUEST_UPLOAD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UPLOAD && resultCode == RESULT_OK) {
            // The upload screen's data intent, carrying the new entries, becomes this screen's
            // result.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Below the root, back moves to the parent folder and redraws it; the checked list is
        // kept.
        if (!current.equals(root)) {
            current = current.getParentFile();
            showFolder();
        } else {
            super.onBackPressed();
        }
    }
}
