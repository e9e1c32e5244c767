/*
 * Lets the user batch-edit one folder's children: reorder them by drag, delete them, or move them
 * to another folder. The folder's children are copied from the ResourceManager2 tree into
 * `resources`, sorted with pinned items first, and shown in a list whose rows can be checked and
 * dragged. Each finished drag widens the [selectionStart, selectionEnd] window. The finish button
 * sends only that window and its two neighbours as a multipart request through a loader;
 * loadCompleteListener stores the returned orders via ResourceDao, then onLoadFinished refreshes
 * the manager and closes the screen. Delete and move act on `selectedResources`, and on success
 * they drop items from `resources` and shift the window; a manager listener reloads the list after
 * each sync until onDestroy removes it.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.resource.db.ResourceDao;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceListEditorActivity extends BaseActivity {

    /**
     * The initLoader and destroyLoader calls and the switch cases in both loader callbacks must
     * all use this same id, or the sort response is never handled.
     */
    private static final int LOADER_ID = 4112;        // 排序

    /**
     * Intent extra written by launch and read in onCreate; its value is looked up with CATA_FOLDER
     * on every reload.
     */
    public static final String FOLDER_KEY = "folderKey";

    private String folderKey;
    private UserInfo userInfo;
    /**
     * The folder's children in display order. It is changed in place by drags, deletes and moves,
     * and each change is followed by an adapter notify call.
     */
    private List<Resource> resources = new ArrayList<>();
    /**
     * Checked items. Matching is by cataid plus key, not by object identity (see isSelected);
     * select-all fills it with the objects from `resources`.
     */
    private List<Resource> selectedResources = new ArrayList<>();

    private Button leftButton;
    private Button selectAllButton;
    private TextView titleView;
    private Button rightButton;
    private SwipeMenuRecyclerView resourceList;
    private ResourceAdapter adapter;
    private TextView deleteView;
    private TextView moveView;
    private View loadingView;

    /**
     * Higher topsign sorts first, so topsign 1 comes before 0. Collections.sort is stable, so
     * items with equal topsign keep the folder's order.
     */
    private Comparator<Resource> topsignComparator = new Comparator<Resource>() {
        @Override
        public int compare(Resource o1, Resource o2) {
            // 置顶标志高的在前
            return o2.getTopsign() - o1.getTopsign();
        }
    };

    /**
     * The only input is the folder key; the activity resolves the folder again from the manager's
     * root each time it loads.
     */
    public static void launch(Activity activity, String folderKey) {
        Intent intent = new Intent(activity, ResourceListEditorActivity.class);
        intent.putExtra(FOLDER_KEY, folderKey);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_batch_editor);
        folderKey = getIntent().getStringExtra(FOLDER_KEY);
        userInfo = LoginManager.getInstance(this).getUserInfo();
        // Paired with removeListener in onDestroy, so manager syncs call loadResources only while
        // this activity exists.
        ResourceManager2.getInstance().addListener(syncListener);
        // initViews must run first, because loadResources calls the adapter and updateButtons,
        // which use the views created there.
        initViews();
        loadResources();
    }

    private void initViews() {
        leftButton = findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(clickListener);
        selectAllButton = findViewById(R.id.btnLeft2);
        selectAllButton.setOnClickListener(clickListener);
        titleView = findViewById(R.id.tvTitle);
        titleView.setText(R.string.bookCollections_longclick);
        rightButton = findViewById(R.id.btnRight);
        rightButton.setOnClickListener(clickListener);

        // Item moves swap entries of `resources`, and drag start and end are tracked by
        // itemStateListener, which also marks the list as modified.
        resourceList = findViewById(R.id.rv_resource);
        resourceList.setLayoutManager(new LinearLayoutManager(this));
        resourceList.setSwipeItemClickListener(itemClickListener);
        resourceList.setOnItemMoveListener(itemMoveListener);
        resourceList.setOnItemStateChangedListener(itemStateListener);
        adapter = new ResourceAdapter(this, resources);
        adapter.setCallback(adapterListener);
        resourceList.setAdapter(adapter);

        deleteView = findViewById(R.id.tv_delete);
        deleteView.setOnClickListener(clickListener);
        moveView = findViewById(R.id.tv_move);
        moveView.setOnClickListener(clickListener);
        loadingView = findViewById(R.id.loading_transparent);
        // Shown only while a sort, delete or move request is running.
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Sets every bar control from the current fields. The select-all label reflects isAllSelected
     * and the button is disabled when the list is empty. The finish button appears only after a
     * drag has changed the order. Delete and move look active only when something is checked.
     */
    private void updateButtons() {
        if (isAllSelected()) {
            selectAllButton.setText(R.string.public_cancel_select_all);
        } else {
            selectAllButton.setText(R.string.public_select_all);
        }
        if (resources.isEmpty()) {
            selectAllButton.setTextColor(0xFF999999);
            selectAllButton.setEnabled(false);
        } else {
            selectAllButton.setTextColor(0xFF0099FF);
            selectAllButton.setEnabled(true);
        }
        selectAllButton.setVisibility(View.VISIBLE);

        // `modified` is never cleared here, so once a drag changes the order the finish button
        // stays visible.
        if (modified) {
            rightButton.setText(R.string.finish);
            rightButton.setTextColor(0xFF0099FF);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }

        if (selectedResources.isEmpty()) {
            deleteView.setTextColor(0xFF999999);
            deleteView.setBackgroundColor(0xFFF5F6F8);
            moveView.setTextColor(0xFF999999);
            moveView.setBackgroundColor(0xFFF5F6F8);
        } else {
            deleteView.setTextColor(0xFFFFFFFF);
            deleteView.setBackgroundColor(getResources().getColor(R.color.common_delete));
            moveView.setTextColor(0xFFFFFFFF);
            moveView.setBackgroundColor(getResources().getColor(R.color.common_move));
        }
    }

    /**
     * Rebuilds the list from the manager's current tree, so it shows synced changes. A missing
     * folder or null children gives an empty list. `selectedResources` and the sort window are
     * left as they were.
     */
    private void loadResources() {
        Resource folder = ResourceManager2.findChild(ResourceManager2.getRoot(), Resource.CATA_FOLDER, folderKey);
        resources.clear();
        if (folder != null && folder.getSubResource() != null) {
            resources.addAll(folder.getSubResource());
        }
        Collections.sort(resources, topsignComparator);
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    /**
     * Linear scan; an entry counts only when both cataid and key match.
     */
    private boolean isSelected(Resource resource) {
        for (Resource r : selectedResources) {
            if (StringUtils.isEqual(r.getCataid(), resource.getCataid())
                    && StringUtils.isEqual(r.getKey(), resource.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares sizes only, so it depends on `selectedResources` holding no duplicates, which
     * onCheckedChanged keeps by checking isSelected before adding. An empty list is never "all
     * selected".
     */
    private boolean isAllSelected() {
        return !resources.isEmpty() && selectedResources.size() == resources.size();
    }

    /**
     * Sends only the range touched by drags. Example: with five items, dragging index 3 to 1 gives
     * window 1..3; upper is item 0, lower is item 4, and items 1 to 3 are sent.
     */
    private void submitSort() {
        // LoaderManager.initLoader reuses an existing loader with the same id, so the old one is
        // destroyed first to make sure this entity is used.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        Resource folder = ResourceManager2.findChild(ResourceManager2.getRoot(), Resource.CATA_FOLDER, folderKey);
        // With no drag window, no folder, or fewer than two items there is nothing to reorder, so
        // the screen just goes back.
        if (folder == null || selectionStart < 0 || selectionEnd < 0 || resources.size() < 2) {
            onBackPressed();
            return;
        }
        //以上情况都是异常情况
        Resource upper = selectionStart - 1 >= 0 ? resources.get(selectionStart - 1) : null;
        // At either end of the list the neighbour is null and its part is left out; for example, a
        // window starting at 0 sends no "upper".
        Resource lower = selectionEnd + 1 < resources.size() ? resources.get(selectionEnd + 1) : null;
        List<Resource> sortResources = new ArrayList<>();
        // subList's end is exclusive, hence selectionEnd + 1.
        sortResources.addAll(resources.subList(selectionStart, selectionEnd + 1));

        try {
            MultipartEntity entity = new MultipartEntity();
            // The folder's contents are cast to FolderInfo for its cfid. Any exception while
            // building the entity is caught below and printed, and no request starts.
            entity.addPart("cfid", new StringBody(
                    (((FolderInfo)folder.getContents()).getCfid() + ""), Charset.forName("UTF-8")));
            if (upper != null) {
                JSONObject upperSortKey = new JSONObject();
                upperSortKey.put("cataid", upper.getCataid());
                upperSortKey.put("key", upper.getKey());
                entity.addPart("upper", new StringBody(upperSortKey.toString(), Charset.forName("UTF-8")));
            }
            if (lower != null) {
                JSONObject lowerSortKey = new JSONObject();
                lowerSortKey.put("cataid", lower.getCataid());
                lowerSortKey.put("key", lower.getKey());
                entity.addPart("lower", new StringBody(lowerSortKey.toString(), Charset.forName("UTF-8")));
            }
            JSONArray topsignArray = new JSONArray();
            JSONArray nonTopsignArray = new JSONArray();
            for (Resource r : sortResources) {
                JSONObject sortKey = new JSONObject();
                sortKey.put("cataid", r.getCataid());
                sortKey.put("key", r.getKey());
                // Only topsign exactly 1 goes to channelList; every other value goes to
                // channelList2. Each part is added only when it has entries.
                if (r.getTopsign() == 1) {
                    topsignArray.put(sortKey);
                } else {
                    nonTopsignArray.put(sortKey);
                }
            }
            if (topsignArray.length() > 0) {
                entity.addPart("channelList", new StringBody(topsignArray.toString(), Charset.forName("UTF-8")));
            }
            if (nonTopsignArray.length() > 0) {
                entity.addPart("channelList2", new StringBody(nonTopsignArray.toString(), Charset.forName("UTF-8")));
            }
            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", ApiUrls.getSortResourceUrl());
            // Re-enabled, and the loading view hidden, in onLoadFinished.
            rightButton.setEnabled(false);
            loadingView.setVisibility(View.VISIBLE);
            // The response passes through loadCompleteListener (handleSortResult) before
            // onLoadFinished delivers it here.
            getSupportLoaderManager().initLoader(LOADER_ID, bundle, new SortLoaderCallbacks(entity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty selection shows a toast instead of the dialog; only the positive button goes on to
     * deleteSelected.
     */
    private void confirmDelete() {
        if (selectedResources.isEmpty()) {
            ToastUtil.showToast(this, "没有选中任何文件");
        } else {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(getString(R.string.something_xuexitong_isdelete, "(>﹏<)"));
            dialog.setNegativeButton(getString(R.string.something_xuexitong_cancle), null);
            dialog.setPositiveButton(getString(R.string.something_xuexitong_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteSelected();
                }
            });
            dialog.show();
        }
    }

    /**
     * After a successful delete, the window is shifted as items are removed. An index at or before
     * selectionStart moves both ends left; one inside the window moves only the end; one after it
     * changes nothing. Both ends are clamped at 0. Example: window 2..4; removing 1 gives 1..3,
     * then removing 3 gives 1..2. Items are removed from `resources` only when a window exists.
     */
    private void deleteSelected() {
        ResourceDeleter.delete(this, selectedResources, new ResourceDeleter.DeleteCallback() {
            @Override
            public void onStart() {
                loadingView.setVisibility(View.VISIBLE);
                selectAllButton.setEnabled(false);
                rightButton.setEnabled(false);
            }

            @Override
            public void onComplete(Result result) {
                // Skips all view updates once the activity is finishing.
                if (isFinishing()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                selectAllButton.setEnabled(true);
                rightButton.setEnabled(true);
                if (result.getStatus() == 1) {
                    if (selectionStart >= 0 && selectionEnd >= 0) {
                        for (Resource selected : selectedResources) {
                            for (Resource r : resources) {
                                if (StringUtils.isEqual(selected.getCataid(), r.getCataid())
                                        && StringUtils.isEqual(selected.getKey(), r.getKey())) {
                                    int removeIndex = resources.indexOf(r);
                                    if (removeIndex != -1) {
                                        if (removeIndex <= selectionStart) {
                                            selectionStart--;
                                            selectionEnd--;
                                        } else if (removeIndex <= selectionEnd) {
                                            selectionEnd--;
                                        }
                                        if (selectionStart < 0) {
                                            selectionStart = 0;
                                        }
                                        if (selectionEnd < 0) {
                                            selectionEnd = 0;
                                        }
                                        resources.remove(removeIndex);
                                    }
                                    // Stops the inner for-each right after `resources` was
                                    // changed; continuing to iterate it would throw
                                    // ConcurrentModificationException.
                                    break;
                                }
                            }
                        }
                    }
                    selectedResources.clear();
                    adapter.notifyDataSetChanged();
                    updateButtons();
                }
                ToastUtil.showToast(ResourceListEditorActivity.this, result.getMessage());
            }
        });
    }

    /**
     * The folder picker gets new objects carrying only cataid and key, not the selected objects
     * themselves; the actual move in moveTo still uses `selectedResources`.
     */
    private void moveSelected() {
        if (selectedResources.isEmpty()) {
            ToastUtil.showToast(this, "没有选中任何文件");
        } else {
            ArrayList<Resource> copy = new ArrayList<>();
            for (Resource r : selectedResources) {
                Resource resource = new Resource();
                resource.setCataid(r.getCataid());
                resource.setKey(r.getKey());
                copy.add(resource);
            }
            ResourceMover.selectTargetFolder(this, folderKey, copy, new ResourceMover.MoveCallback() {
                @Override
                public void onTargetSelected(Resource dest) {
                    moveTo(dest);
                }
            });
        }
    }

    /**
     * Uses the same window shifting as deleteSelected, but finds each item with resources.indexOf,
     * so matching follows Resource.equals rather than the cataid and key comparison.
     */
    private void moveTo(Resource dest) {
        ResourceManager2.getInstance().moveResources(this, selectedResources, dest, new ResourceManager2.ResourceOperationCallback() {
            @Override
            public void onStart() {
                selectAllButton.setEnabled(false);
                rightButton.setEnabled(false);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete(Result result) {
                if (isFinishing()) {
                    return;
                }
                selectAllButton.setEnabled(true);
                rightButton.setEnabled(true);
                loadingView.setVisibility(View.GONE);
                if (result.getStatus() == 1) {
                    for (int i = 0; i < selectedResources.size(); i++) {
                        Resource removed = selectedResources.get(i);
                        if (selectionStart >= 0 && selectionEnd >= 0) {
                            int removeIndex = resources.indexOf(removed);
                            if (removeIndex != -1) {
                                if (removeIndex <= selectionStart) {
                                    selectionStart--;
                                    selectionEnd--;
                                } else if (removeIndex <= selectionEnd) {
                                    selectionEnd--;
                                }
                                if (selectionStart < 0) {
                                    selectionStart = 0;
                                }
                                if (selectionEnd < 0) {
                                    selectionEnd = 0;
                                }
                                resources.remove(removeIndex);
                            }
                        }
                    }
                    selectedResources.clear();
                    adapter.notifyDataSetChanged();
                    updateButtons();
                }
                ToastUtil.showToast(ResourceListEditorActivity.this, result.getMessage());
            }
        });
    }

    /**
     * Called through loadCompleteListener before onLoadFinished. It parses the response into
     * SortResult. On status 1 it builds a record for each returned item with the current user's id
     * and unit, cataid, key and norder, and writes them with updateOrders. A null success list is
     * treated as empty, so no rows change. The local `resources` shadows the field.
     */
    private void handleSortResult(Context context, Result result) {
        DataParser.parseObject(context, result, SortResult.class);
        if (result.getStatus() == 1) {
            SortResult sortResult = (SortResult) result.getData();
            if (sortResult.getSuccessList() == null) {
                sortResult.setSuccessList(new ArrayList<SortResource>());
            }
            List<Resource> resources = new ArrayList<>();
            for (SortResource sr : sortResult.getSuccessList()) {
                Resource r = new Resource();
                r.setOwner(userInfo.getId());
                r.setUnitId(userInfo.getUnitId());
                r.setCataid(sr.getCataid());
                r.setKey(sr.getKey());
                r.setOrder(sr.getNorder());
                resources.add(r);
            }
            ResourceDao resourceDao = ResourceDao.getInstance(context);
            resourceDao.updateOrders(resources);
            // This message replaces the server's, but onSortFinished shows a toast only on
            // failure.
            result.setMessage("操作成功");
        }
    }

    /**
     * On success the manager is refreshed and the screen closes. On failure it stays open with a
     * toast, so the finish button can be pressed again. The loading UI was already reset by
     * onLoadFinished.
     */
    private void onSortFinished(Result result) {
        if (result.getStatus() == 1) {
            ResourceManager2.getInstance().refresh(this);
            finish();
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * Carries the entity built by submitSort into onCreateLoader; a new instance is created for
     * each submit.
     */
    private class SortLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        MultipartEntity entity;

        SortLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        @Override
        public Loader<Result> onCreateLoader(final int id, Bundle args) {
            // Any id other than LOADER_ID returns a null loader.
            Loader<Result> loader = null;
            switch (id) {
                case LOADER_ID:
                    loader = new DataLoader(ResourceListEditorActivity.this, args, entity);
                    ((DataLoader) loader).setOnCompleteListener(loadCompleteListener);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            int id = loader.getId();
            // Destroying the loader stops LoaderManager from delivering the same result again,
            // which would rerun onSortFinished.
            getSupportLoaderManager().destroyLoader(id);
            selectAllButton.setEnabled(true);
            rightButton.setEnabled(true);
            loadingView.setVisibility(View.GONE);
            switch (id) {
                case LOADER_ID:
                    onSortFinished(data);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Only onSuccess acts. Its arguments are ignored, and the list is rebuilt from the manager's
     * root unless the activity is finishing.
     */
    private ResourceManager2.LoadListener syncListener = new ResourceManager2.LoadListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(List<Resource> courses, String hash, Result result) {
            if (!isFinishing()) {
                loadResources();
            }
        }
        @Override
        public void onError(String error) {
        }
    };

    @Override
    protected void onDestroy() {
        // Removes the listener added in onCreate before the activity goes away.
        ResourceManager2.getInstance().removeListener(syncListener);
        super.onDestroy();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When CommonUtils.isFastClick returns true, the tap is dropped.
            if (CommonUtils.isFastClick()) {
                return;
            }
            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnLeft2) {
                // Toggles between none and every item; otherwise it replaces the selection with
                // the full list, not a merge.
                if (isAllSelected()) {
                    selectedResources.clear();
                } else {
                    selectedResources.clear();
                    selectedResources.addAll(resources);
                }
                adapter.notifyDataSetChanged();
                updateButtons();
            } else if (id == R.id.btnRight) {
                submitSort();
            } else if (id == R.id.tv_delete) {
                confirmDelete();
            } else if (id == R.id.tv_move) {
                moveSelected();
            }
        }
    };

    /**
     * Only the row's checkbox is flipped here; this method does not touch `selectedResources`.
     */
    private SwipeItemClickListener itemClickListener = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            CheckBox checkBox = v.findViewById(R.id.cb_select);
            if (checkBox != null) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        }
    };

    /**
     * Runs as the dragged row passes other rows. It swaps their entries in `resources` and tells
     * the adapter, so list and screen stay in the same order while dragging.
     */
    private OnItemMoveListener itemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = targetHolder.getAdapterPosition();
            Collections.swap(resources, fromPosition, toPosition);
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder vh) {
        }
    };

    /**
     * Set when any drag ends at a new position; updateButtons uses it to show the finish button.
     */
    private boolean modified;
    /**
     * Lowest and highest indexes touched by drags since the screen opened; -1 means no drag yet,
     * and submitSort then just goes back.
     */
    private int selectionStart = -1;      // 待排序的启始位置
    private int selectionEnd = -1;        // 待排序的结束位置
    private OnItemStateChangedListener itemStateListener = new OnItemStateChangedListener() {
        // Recorded when dragging starts and compared with the final position when the row goes
        // idle.
        private int downPosition;
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder vh, int state) {
            if (state == ItemTouchHelper.ACTION_STATE_DRAG) {
                // 开始拖动
                downPosition = vh.getAdapterPosition();
            } else if (state == ItemTouchHelper.ACTION_STATE_IDLE) {
                // 结束拖动
                int upPosition = vh.getAdapterPosition();
                // A row moved down is compared with the item above its new spot, and one moved up
                // with the item below. Example: topsigns [1,1,0,0], drag index 0 to 3 gives
                // [1,0,0,1]; index 2 has 0, not 1, so it changed.
                if (upPosition != downPosition) {
                    modified = true;
                    boolean topsignChanged = false;
                    if (upPosition > downPosition) {
                        topsignChanged = resources.get(upPosition - 1).getTopsign()
                                != resources.get(upPosition).getTopsign();
                    } else {
                        topsignChanged = resources.get(upPosition + 1).getTopsign()
                                != resources.get(upPosition).getTopsign();
                    }
                    // 置顶状态与相邻项不一致时，将资源移回其同类分组内
                    if (topsignChanged) {
                        // The item is taken out again. A pinned item goes before the first
                        // unpinned one; any other item goes before the first with equal topsign.
                        // Continuing the example, [1,0,0] gets the item at 1, giving [1,1,0,0] and
                        // upPosition 1.
                        Resource resource = resources.remove(upPosition);
                        boolean inserted = false;
                        for (int i = 0; i < resources.size(); i++) {
                            if (resource.getTopsign() == 1) {
                                if (resources.get(i).getTopsign() != resource.getTopsign()) {
                                    resources.add(i, resource);
                                    upPosition = i;
                                    inserted = true;
                                    break;
                                }
                            } else {
                                if (resources.get(i).getTopsign() == resource.getTopsign()) {
                                    resources.add(i, resource);
                                    upPosition = i;
                                    inserted = true;
                                    break;
                                }
                            }
                        }
                        // 没有找到插入位置时放到列表末尾，避免资源从列表中丢失
                        if (!inserted) {
                            resources.add(resource);
                            upPosition = resources.size() - 1;
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // The first drag seeds the window with its two positions, and later drags can
                    // only widen it. Example: window 2..3, then a drag from 5 to 4 gives 2..5.
                    if (selectionStart == -1 || selectionEnd == -1) {
                        selectionStart = downPosition;
                        selectionEnd = upPosition;
                    }
                    selectionStart = Math.min(selectionStart, downPosition);
                    selectionStart = Math.min(selectionStart, upPosition);
                    selectionEnd = Math.max(selectionEnd, downPosition);
                    selectionEnd = Math.max(selectionEnd, upPosition);
                    updateButtons();
                }
            }
        }
    };

    /**
     * Unchecking removes the first entry matching cataid and key; checking adds the item only if
     * it is not already present. The full notify redraws every row's check state.
     */
    private ResourceAdapter.AdapterCallback adapterListener = new ResourceAdapter.AdapterCallback() {
        @Override
        public void onCheckedChanged(Resource resource, boolean checked) {
            if (!checked) {
                Iterator<Resource> iterator = selectedResources.iterator();
                while (iterator.hasNext()) {
                    Resource r = iterator.next();
                    if (StringUtils.isEqual(r.getCataid(), resource.getCataid())
                            && StringUtils.isEqual(r.getKey(), resource.getKey())) {
                        iterator.remove();
                        break;
                    }
                }
            } else {
                if (!isSelected(resource)) {
                    selectedResources.add(resource);
                }
            }
            adapter.notifyDataSetChanged();
            updateButtons();
        }

        @Override
        public boolean isSelected(Resource resource) {
            return ResourceListEditorActivity.this.isSelected(resource);
        }

        // Starts a drag on the list when a row's drag handle asks for it.
        @Override
        public void onStartDrag(RecyclerView.ViewHolder holder) {
            resourceList.startDrag(holder);
        }
    };

    /**
     * Routes the sort response into handleSortResult before the loader delivers it to
     * onLoadFinished; other ids are ignored.
     */
    private DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context ctx, int id, Result result) {
            switch (id) {
                case LOADER_ID:
                    handleSortResult(ctx, result);
                    break;
            }
        }
    };
}
