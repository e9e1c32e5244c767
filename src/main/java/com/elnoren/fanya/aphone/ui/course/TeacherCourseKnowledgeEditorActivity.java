/*
 * A screen where a teacher reorders a course's chapter items by dragging them. The items come from
 * the shared CurrentSelection course and are filtered by sortMode: mode 0 lists items of layers 1
 * and 2, and any other mode lists only layer 1. Picking the other mode from the title menu reloads
 * the list and replaces the adapter. A drop moves one item and shows the done button. Done builds
 * a JSON order payload and posts it through a DataLoader. A status of 1 returns RESULT_OK and
 * closes the screen.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.fanya.common.api.AppUrls;
import com.elnoren.fanya.common.model.CurrentSelection;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.app.BaseActivity2;
import com.fanzhou.core.R;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.mobeta.android.dslv.DragSortListView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherCourseKnowledgeEditorActivity extends BaseActivity2 {
    /**
     * This id is used only for the save request, and it is destroyed and recreated on each save.
     */
    private static final int LOADER_ID = 0x1220;
    private Button backButton, doneButton;
    private TextView titleText;
    private DragSortListView listView;
    private KnowledgeListAdapter adapter;
    private Course course;
    /**
     * This list is shared with the adapter. Drops reorder it in place, and saveSortOrder sends it
     * in this order.
     */
    private ArrayList<Knowledge> knowledges = new ArrayList<Knowledge>();
    /**
     * Set by the first accepted drop. The done button stays hidden until then.
     */
    private boolean sortChanged;
    private int sortMode;
    /**
     * Set from the menu choice and then compared with sortMode in applySortMode.
     */
    private int pendingSortMode;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.elnoren.mobile.R.layout.activity_teacher_course_knowledge_editor);

        sortMode = getIntent().getIntExtra("sortMode", 0);
        // The course is read from static shared state, not from the intent. Without it the screen
        // closes at once, and the return skips loadKnowledges, which would dereference the course.
        course = CurrentSelection.course;
        if (course == null) {
            finish();
            return;
        }
        // The list is filled before initViews so that the adapter created there starts with the
        // items.
        loadKnowledges();
        initViews();
    }

    /**
     * Items are only appended, never cleared, so a caller reloading the list must clear it first,
     * as applySortMode does. For example, with layers [1, 2, 3, 1], mode 0 keeps three items and
     * mode 1 keeps two.
     */
    private void loadKnowledges() {
        if (course.chapterList != null) {
            for (Knowledge knowledge : course.chapterList) {
                if (sortMode == 0) {
                    if (knowledge.layer == 1 || knowledge.layer == 2) {
                        knowledges.add(knowledge);
                    }
                } else {
                    if (knowledge.layer == 1) {
                        knowledges.add(knowledge);
                    }
                }
            }
        }
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(io.vov.vitamio.R.id.tvTitle);
        setTitleArrow(false);
        updateTitle();
        titleText.setOnClickListener(clickListener);
        doneButton = (Button) findViewById(R.id.btnRight);
        doneButton.setText(com.elnoren.mobile.R.string.comment_done);
        // An ARGB value: a fully opaque blue.
        doneButton.setTextColor(0xff0099ff);
        doneButton.setOnClickListener(clickListener);
        // The done button starts hidden because sortChanged is still false.
        updateDoneButton();
        listView = (DragSortListView) findViewById(com.elnoren.mobile.R.id.lv_chapter);
        listView.setDragEnabled(true);
        listView.setDropListener(dropListener);
        adapter = new KnowledgeListAdapter(this, knowledges, course);
        adapter.setBulletFormat(course.bulletformat);
        adapter.setEditable(true);
        adapter.setSortMode(sortMode);
        listView.setAdapter(adapter);

        loadingView = findViewById(io.vov.vitamio.R.id.loading_transparent);
    }

    private void updateTitle() {
        if (sortMode == 0) {
            titleText.setText(com.elnoren.mobile.R.string.sort_chapter);
        } else {
            titleText.setText(com.elnoren.mobile.R.string.sort_unit);
        }
    }

    private void setTitleArrow(boolean up) {
        if (up) {
            titleText.setCompoundDrawablePadding(5);
            titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.blue_ic_up, 0);
        } else {
            titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.blue_ic_down, 0);
            titleText.setCompoundDrawablePadding(5);
        }
    }

    private void updateDoneButton() {
        if (sortChanged) {
            doneButton.setVisibility(View.VISIBLE);
        } else {
            doneButton.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                saveSortOrder();
            } else if (id == io.vov.vitamio.R.id.tvTitle) {
                setTitleArrow(true);
                showSortMenu();
            }
        }
    };

    List<String> sortOptions = new ArrayList<String>();

    /**
     * The options are rebuilt on every open, so the list never grows across repeated taps.
     */
    private void showSortMenu() {
        sortOptions.clear();
        sortOptions.add(getString(com.elnoren.mobile.R.string.sort_chapter));
        sortOptions.add(getString(com.elnoren.mobile.R.string.sort_unit));

        final SortMenuPopup popup = new SortMenuPopup(this);
        popup.setItems(this, sortOptions);
        if (sortMode == 0) {
            popup.setSelectedItem(getString(com.elnoren.mobile.R.string.sort_chapter));
        } else {
            popup.setSelectedItem(getString(com.elnoren.mobile.R.string.sort_unit));
        }
        popup.show(titleText, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        popup.setSortSelectListener(new SortMenuPopup.SortSelectListener() {
            @Override
            public void onSelect(String text) {
                popup.dismiss();
                // The choice is matched against the chapter label. Any other text selects mode 1.
                if (StringUtils.isEqual(getString(com.elnoren.mobile.R.string.sort_chapter), text)) {
                    pendingSortMode = 0;
                    applySortMode();
                } else {
                    pendingSortMode = 1;
                    applySortMode();
                }
            }
        });
    }

    /**
     * Picking the current mode again does nothing. A real change refills the list and installs a
     * new adapter configured like the first one.
     */
    private void applySortMode() {
        if (pendingSortMode != sortMode) {
            if (pendingSortMode == 0) {
                sortMode = 0;
            } else {
                sortMode = 1;
            }
            knowledges.clear();
            loadKnowledges();
            updateTitle();
            setTitleArrow(false);
            adapter = new KnowledgeListAdapter(this, knowledges, course);
            adapter.setBulletFormat(course.bulletformat);
            adapter.setEditable(true);
            adapter.setSortMode(sortMode);
            listView.setAdapter(adapter);
        }
    }

    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // in chapter mode nothing may be dropped at the top
            if (from != to && !(sortMode == 0 && to == 0)) {
                sortChanged = true;
                Knowledge item = knowledges.remove(from);
                knowledges.add(to, item);
                adapter.notifyDataSetChanged();
                updateDoneButton();
            }
        }
    };

    private void saveSortOrder() {
        try {
            String url = AppUrls.getKnowledgeSortUrl();
            Bundle args = new Bundle();
            args.putString("apiUrl", url);
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("courseid", new StringBody(course.id));
            JSONObject postData = new JSONObject();
            JSONArray array = new JSONArray();
            // Each item is sent with its place in the list as its indexorder, and a unit with the
            // chapter above it as its parent, so the new order is what the server keeps.
            String chapterId = null;
            for (Knowledge knowledge : knowledges) {
                if (knowledge.layer == 1 || knowledge.layer == 2) {
                    JSONObject data = new JSONObject();
                    // indexorder is 1-based and counts only items already added. For example, [C1,
                    // U1, C2, U2] get 1, 2, 3, 4.
                    data.put("indexorder", array.length() + 1);
                    data.put("id", knowledge.id);
                    data.put("layer", knowledge.layer);
                    // chapterId tracks the last layer-1 item seen, so in that example U1 gets C1
                    // as its parent and U2 gets C2. A unit that comes before any chapter keeps its
                    // own parentnodeid.
                    chapterId = knowledge.layer == 1 ? knowledge.id : chapterId;
                    data.put("parentnodeid", knowledge.layer == 2 && chapterId != null ? chapterId : knowledge.parentnodeid);
                    array.put(data);
                }
            }
            postData.put("data", array);
            entity.addPart("data", new StringBody(postData.toString(), Charset.forName("UTF-8")));

            // initLoader would reuse an existing loader with the same id and skip onCreateLoader.
            // Destroying it first makes each save build a new DataLoader with the new entity.
            getSupportLoaderManager().destroyLoader(LOADER_ID);
            loadingView.setVisibility(View.VISIBLE);
            // The button stays disabled until onSaveResult, so a second tap cannot start another
            // request during the save.
            doneButton.setEnabled(false);
            getSupportLoaderManager().initLoader(LOADER_ID, args, new DataLoaderCallbacks(entity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the multipart body into onCreateLoader, since the args Bundle holds only the API
     * url.
     */
    private class DataLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        MultipartEntity entity;

        DataLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            Loader loader = null;
            // Only LOADER_ID gets a loader. Any other id returns null.
            switch (id) {
                case LOADER_ID:
                    loader = new DataLoader(TeacherCourseKnowledgeEditorActivity.this, args, entity);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onLoadResult(loader, (Result) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        /**
         * The loading overlay is hidden before the result is dispatched.
         */
        public void onLoadResult(Loader<Result> loader, Result result) {
            int loaderId = loader.getId();
            loadingView.setVisibility(View.GONE);
            switch (loaderId) {
                case LOADER_ID:
                    onSaveResult(result);
                    break;
            }
        }
    }

    /**
     * The button is re-enabled first so that a failed save can be retried. A status of 1 ends the
     * screen with RESULT_OK, and any other status shows the server's message in a toast.
     */
    private void onSaveResult(Result result) {
        doneButton.setEnabled(true);
        DataParser.parseResultStatus(this, result);
        if (result.getStatus() == 1) {
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }
}
