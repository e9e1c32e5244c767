/*
 * Builds a flat, depth-first list of notebooks for picking a target folder, with a null entry
 * first for the root. addFolders walks NoteBookManager's root notebooks and recurses into each
 * one's children, skipping the excluded notebook together with its whole subtree. The folders list
 * and the adapter's names share positions, so a click at position i picks folders.get(i).
 * Subclasses override onPicked to act on the choice instead of returning it.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a notebook: the root ("根目录") or any notebook, indented by depth, but the one under
 * "selNoteBook" and those inside it. Answers RESULT_OK with the pick under "noteBook" (none for
 * the root).
 */
public class FolderSelectActivity extends Activity {

    /**
     * Index-aligned with the names shown; entry 0 is null for the root.
     */
    protected final List<NoteBook> folders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_select);
        ((TextView) findViewById(R.id.tvTitle)).setText("选择文件夹");
        NoteBook excluded = getIntent().getParcelableExtra("selNoteBook");
        folders.add(null);
        addFolders(NoteBookManager.getInstance(this).getRootNoteBooks(), excluded);
        List<String> names = new ArrayList<>();
        for (NoteBook folder : folders) {
            names.add(folder == null ? "根目录" : indent(folder.getLevel()) + folder.getName());
        }
        ListView list = (ListView) findViewById(R.id.lv_folders);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPicked(folders.get(position));
            }
        });
    }

    private void addFolders(List<NoteBook> books, NoteBook excluded) {
        for (NoteBook book : books) {
            // The skip comes before the recursion, so the excluded notebook's children are never
            // visited and a notebook cannot be moved into itself or below itself.
            if (excluded != null && TextUtils.equals(book.getCid(), excluded.getCid())) {
                continue;
            }
            folders.add(book);
            addFolders(NoteBookManager.getInstance(this).getChildNoteBooks(book.getCid()), excluded);
        }
    }

    /**
     * Level 1 gets no indent, level 3 gets eight spaces, four per level above 1.
     */
    private static String indent(int level) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < level; i++) {
            sb.append("    ");
        }
        return sb.toString();
    }

    /** The user picked a folder (null: the root). */
    protected void onPicked(NoteBook folder) {
        Intent data = new Intent();
        // For the root the extra is null, so the caller reads no notebook.
        data.putExtra("noteBook", folder);
        setResult(RESULT_OK, data);
        finish();
    }
}
