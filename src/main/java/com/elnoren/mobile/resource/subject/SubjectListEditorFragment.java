/*
 * Shows the children of one folder from ResourceManager2's tree in one of two modes, picked by the
 * "operation" argument. In mode 0 the user checks, deletes, drag-reorders and starts moving items;
 * in mode 1 folders are listed as destinations for the items handed over through
 * ResourceManager2's move provider. Edit mode registers dataProvider before starting a new
 * activity in move mode, and opening a subfolder in move mode pushes another instance of this
 * fragment with the folder's key. Load and move callbacks refill the shared resources list that
 * the adapter draws, while selectedResources holds the checked items that delete, move and
 * select-all act on. Listeners added in onAttach are removed in onDestroyView.
 */
package com.elnoren.mobile.resource.subject;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.FolderUtils;
import com.elnoren.mobile.resource.ResSubjectEditorAdapter;
import com.elnoren.mobile.resource.ResourceManager2;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.SubjectFolderCreatorActivity;
import com.elnoren.mobile.resource.SubjectListEditorActivity;
import com.elnoren.mobile.resource.db.ResourceDao;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.ui.WebAppLoader;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.loader.Result;
import com.fanzhou.widget.SwipeBackLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SubjectListEditorFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code passed to SubjectFolderCreatorActivity by createFolder.
     */
    private static final int REQUEST_CODE_CREATE_FOLDER = 36896;
    private static final int REQUEST_CODE_MOVE_FOLDER = 36897;
    private Activity activity;
    private ResSubjectEditorAdapter adapter;
    /**
     * Backing list handed to the adapter by reference, so every change to it must be followed by
     * an adapter notify call; in move mode index 0 is the current folder itself, offered as a
     * destination.
     */
    private List<Resource> resources = new ArrayList<>();
    /**
     * Checked items. In move mode it is pre-filled from the move provider and read by canMoveInto
     * to refuse targets. isSelected matches entries by catalog id and key, but onCheckedChanged
     * removes them through the list's equals-based remove.
     */
    private List<Resource> selectedResources = new ArrayList<>();
    private UserInfo user;
    private ResourceDao resourceDao;
    private Button selectAllButton;
    private Button rightButton;
    private Button deleteButton;
    private Button moveButton;
    private Button backButton;
    private View editToolbar;
    private View loadingView;
    private TextView titleView;
    private TextView operationHint;

    private SwipeMenuRecyclerView subjectList;
    /**
     * 0 selects edit mode and 1 selects move mode; Bundle.getInt returns 0 for a missing key, so a
     * fragment without arguments opens in edit mode.
     */
    private int operation;
    /**
     * Folder whose children are shown. showResources replaces it with the node looked up in the
     * tree by catalog id and key, or with the root when given null.
     */
    private Resource currentFolder;
    private String folderKey;
    /**
     * Chooses how moveTo applies a successful move locally: 0 re-adds every selected item under
     * the target and refreshes, while any other value updates only the first selected item.
     */
    private int moveMethod;
    //编辑模式下 是否重新设置位置
    private boolean orderChanged = false;

    /**
     * Registers both listeners on the shared ResourceManager2 singleton; they stay registered
     * until onDestroyView, and their callbacks use views assigned in initViews.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        user = LoginManager.getInstance(activity).getUserInfo();
        resourceDao = ResourceDao.getInstance(activity);
        ResourceManager2.getInstance().addListener(loadListener);
        ResourceManager2.getInstance().addListener(dataListener);
    }

    /**
     * The mode arguments are read before initViews because initViews branches on isEditMode and
     * isMoveMode. In move mode the items to move are copied into selectedResources first, so the
     * adapter's checks and canMoveInto see them. The content is wrapped in a SwipeBackLayout whose
     * swipe acts like pressing back.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_subject_list_editor, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            operation = bundle.getInt("operation");
            folderKey = bundle.getString("folderKey");
            moveMethod = bundle.getInt("moveMethod");
        }
        // A folder key, as set by openFolder, picks the folder to show; without one currentFolder
        // stays null until onActivityCreated or the first load fills it.
        if (!StringUtils.isEmpty(folderKey))
            currentFolder = ResourceManager2.findChild(ResourceManager2.getRoot(), Resource.CATA_FOLDER, folderKey);
        if (isMoveMode()) {
            selectedResources.addAll(ResourceManager2.getInstance().getMoveProvider().getMoveResources());
        }
        initViews(contentView);
        SwipeBackLayout swipeView = new SwipeBackLayout(getContext());
        swipeView.init();
        swipeView.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        return swipeView.wrap(contentView);
    }

    /**
     * Configures the title bar, the list and the bottom toolbar for the current mode. Edit mode
     * wires the drag, state and selection listeners. Move mode wires selection and folder
     * navigation, so subfolders can be opened as further destinations. The delete and move buttons
     * get click handlers in both modes, but their toolbar is visible only in edit mode.
     */
    private void initViews(View contentView) {
        backButton = (Button) contentView.findViewById(R.id.btnLeft);
        backButton.setOnClickListener(this);
        titleView = (TextView) contentView.findViewById(R.id.tvTitle);
        selectAllButton = (Button) contentView.findViewById(R.id.btnLeft2);
        selectAllButton.setTextColor(Color.parseColor("#0099ff"));
        rightButton = (Button) contentView.findViewById(R.id.btnRight);
        operationHint = (TextView) contentView.findViewById(R.id.tv_operation_hint);
        if (isEditMode()) {
            titleView.setText(getString(R.string.bookCollections_longclick));
            selectAllButton.setOnClickListener(this);
            selectAllButton.setVisibility(View.VISIBLE);
            updateRightButton();
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            operationHint.setVisibility(View.VISIBLE);

        } else if (isMoveMode()) {
            titleView.setText(getString(R.string.common_move_to));
            selectAllButton.setVisibility(View.GONE);
            rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.create_folder, 0, 0, 0);
            rightButton.setVisibility(View.VISIBLE);
            operationHint.setVisibility(View.GONE);
        }
        rightButton.setOnClickListener(this);

        subjectList = (SwipeMenuRecyclerView) contentView.findViewById(R.id.lv_subject);
        subjectList.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter keeps the same list object as resources, so later clear and addAll calls on
        // resources change what it shows.
        adapter = new ResSubjectEditorAdapter(getContext(), resources);
        if (isEditMode()) {
            subjectList.setOnItemMoveListener(moveListener);// 监听拖拽，更新UI。
            subjectList.setOnItemStateChangedListener(stateListener);

            adapter.setDragStarter(dragStarter);
            adapter.setShowMode(ResSubjectEditorAdapter.ShowMode.EDIT.ordinal());
            adapter.setSelectionListener(selectionListener);
        } else if (isMoveMode()) {
            adapter.setShowMode(ResSubjectEditorAdapter.ShowMode.MOVE.ordinal());
            adapter.setSelectionListener(selectionListener);
            adapter.setFolderListener(folderListener);
        }
        subjectList.setSwipeItemClickListener(itemClickListener);
        subjectList.setAdapter(adapter);

        editToolbar = contentView.findViewById(R.id.edit_toolbar);
        if (isEditMode()) {
            editToolbar.setVisibility(View.VISIBLE);
        } else {
            editToolbar.setVisibility(View.GONE);
        }
        deleteButton = (Button) contentView.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        moveButton = (Button) contentView.findViewById(R.id.btn_move);
        moveButton.setOnClickListener(this);

        loadingView = contentView.findViewById(R.id.loading);
    }

    /**
     * Once a drag has swapped items, the button shows a finish label and no icon, and onClick
     * routes it to moveSelected. Otherwise it shows only the create-folder icon and leads to
     * createFolder.
     */
    private void updateRightButton() {
        if (orderChanged) {
            rightButton.setText(getString(R.string.grouplist_PresstoMoveFinish));
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            rightButton.setText("");
            rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.create_folder, 0, 0, 0);
        }
    }

    /**
     * Edit mode waits for reloadResources to report through loadListener.onSuccess before drawing.
     * Move mode draws at once from the tree already in memory, and falls back to the provider's
     * move target when no folder key was given.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isEditMode()) {
            loadData();
        } else if (isMoveMode()) {
            if (currentFolder == null)
                currentFolder = ResourceManager2.getInstance().getMoveProvider().getMoveTarget();
            showResources(currentFolder);
        }
    }

    private void loadData() {
        ResourceManager2.getInstance().reloadResources(activity);
    }

    private boolean isEditMode() {
        return operation == 0;
    }

    private boolean isMoveMode() {
        return operation == 1;
    }

    /**
     * Rebuilds resources for the folder. Edit mode takes children with topsign 1, then those with
     * topsign 0, so a child with any other topsign is dropped. Move mode keeps only folder
     * children whose cfid equals the folder's own cfid. A second pass puts pinned items ahead of
     * the rest, keeping relative order. Example in edit mode: children A (topsign 0), B (topsign
     * 1) and C (topsign 2) give B, A.
     */
    private void showResources(Resource folder) {
        // Looks the folder up again in the current tree by catalog id and key, so a copy passed in
        // from elsewhere is swapped for the node held by ResourceManager2.
        if (folder != null)
            currentFolder = ResourceManager2.findChild(ResourceManager2.getRoot(), folder.getCataid(), folder.getKey());
        if (folder == null)
            currentFolder = ResourceManager2.getRoot();

        List<Resource> originResources = new ArrayList<>();
        if (isEditMode()) {
            List<Resource> topResources = new ArrayList<>();
            List<Resource> normalResources = new ArrayList<>();
            for (Resource resource : currentFolder.getSubResource()) {
                if (resource.getTopsign() == 1) {
                    topResources.add(resource);
                } else if (resource.getTopsign() == 0) {
                    normalResources.add(resource);
                }
            }
            originResources.addAll(topResources);
            originResources.addAll(normalResources);
            topResources.clear();
            normalResources.clear();
        } else if (isMoveMode()) {
            FolderInfo folderInfo = (FolderInfo) currentFolder.getContents();
            for (Resource resource : currentFolder.getSubResource()) {
                if (StringUtils.isEqual(resource.getCataid(), Resource.CATA_FOLDER)) {
                    if (resource.getCfid() == folderInfo.getCfid())
                        originResources.add(resource);
                }
            }
        }

        resources.clear();
        // The cfid is read from the folder's FolderInfo contents, so currentFolder must be a
        // folder node here.
        long folderId = ((FolderInfo) currentFolder.getContents()).getCfid();
        if (isMoveMode()) {
            if (folderId == -1) {//根目录
                Resource rootFolder = ResourceManager2.getRoot();
                resources.add(rootFolder);
            } else {
                resources.add(currentFolder);
            }
        }
        ArrayList<Resource> topResources = new ArrayList<>();
        for (Resource resource : originResources) {
            if (resource.getTopsign() == 1) {
                topResources.add(resource);
            }
        }
        for (Resource resource : originResources) {
            if (resource.getTopsign() != 1) {
                topResources.add(resource);
            }
        }
        resources.addAll(topResources);
        adapter.notifyDataSetChanged();
        originResources.clear();
        // Recomputed after every rebuild, because the item count, and with it the all-selected
        // state, may have changed.
        if (isEditMode()) {
            updateSelectAllButton();
        }
    }

    /**
     * When everything is checked, the button offers to cancel the selection; otherwise it offers
     * select-all and is greyed and disabled for an empty list. The all-selected branch leaves
     * enabled state and color as the other branch last set them.
     */
    private void updateSelectAllButton() {
        if (isAllSelected()) {
            selectAllButton.setText(getString(R.string.bookCollections_canselSelectAll));
        } else {
            selectAllButton.setText(getString(R.string.bookCollections_SelectAll));
            if (resources.isEmpty()) {
                selectAllButton.setTextColor(Color.parseColor("#999999"));
                selectAllButton.setEnabled(false);
            } else {
                selectAllButton.setTextColor(Color.parseColor("#0099ff"));
                selectAllButton.setEnabled(true);
            }
        }
    }

    /**
     * Compares sizes only, not members. For an empty list it returns false, so the cancel label
     * never shows when there is nothing to select.
     */
    private boolean isAllSelected() {
        return selectedResources.size() == resources.size() && !resources.isEmpty();
    }

    /**
     * Greys the delete and move buttons when nothing is checked and colors them otherwise. The
     * buttons stay clickable either way; confirmDelete and startMove themselves do nothing on an
     * empty selection.
     */
    private void updateBottomButtons() {
        if (selectedResources.isEmpty()) {
            deleteButton.setBackgroundColor(Color.TRANSPARENT);
            deleteButton.setTextColor(0xFF999999);
            moveButton.setBackgroundColor(Color.TRANSPARENT);
            moveButton.setTextColor(0xFF999999);
        } else {
            deleteButton.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
            deleteButton.setTextColor(Color.WHITE);
            moveButton.setBackgroundColor(getResources().getColor(R.color.color_commen_move));
            moveButton.setTextColor(Color.WHITE);
        }
    }

    /**
     * Matches by catalog id and key rather than by identity, so a Resource object rebuilt by a
     * reload still counts as checked if a selected item has the same pair.
     */
    private boolean isSelected(Resource folder) {
        boolean selected = false;
        for (Resource resource : selectedResources) {
            if (StringUtils.isEqual(folder.getCataid(), resource.getCataid())
                    && StringUtils.isEqual(folder.getKey(), resource.getKey())) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    /**
     * Refuses the target when a selected item's cfid, its parent folder as the filter in
     * showResources uses it, already equals the target's cfid. It also refuses when a selected
     * folder's own cfid equals the target's, which would move a folder into itself. Example:
     * folder F with own cfid 7 sits in parent 3; targets with cfid 3 or 7 are refused, cfid 5 is
     * allowed.
     */
    private boolean canMoveInto(Resource folder) {
        boolean canDo = true;
        FolderInfo folderContent = (FolderInfo) folder.getContents();
        for (Resource resource : selectedResources) {
            if (folderContent.getCfid() == resource.getCfid()) {
                canDo = false;
                break;
            } else if (StringUtils.isEqual(resource.getCataid(), Resource.CATA_FOLDER)) {
                FolderInfo sourceContents = (FolderInfo) resource.getContents();
                if (sourceContents.getCfid() == folderContent.getCfid()) {
                    canDo = false;
                    break;
                }
            }
        }
        return canDo;
    }

    /**
     * Only folder items are opened; other items are ignored. dataProvider is registered with
     * ResourceManager2 before a new instance is pushed onto the fragment stack with the same
     * operation and moveMethod plus the folder's key. The pushed fragment then reads its selection
     * through getMoveProvider in onCreateView.
     */
    private void openFolder(Resource folder) {
        if (StringUtils.isEqual(folder.getCataid(), Resource.CATA_FOLDER)) {
            currentFolder = folder;
            ResourceManager2.getInstance().addListener(dataProvider);
            SubjectListEditorFragment fragment = new SubjectListEditorFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("operation", operation);
            bundle.putInt("moveMethod", moveMethod);
            bundle.putString("folderKey", folder.getKey());
            fragment.setArguments(bundle);
            getFragmentStack().push(fragment);
        }
    }

    /**
     * Sends selectedResources to moveResources with the folder as destination. On status 1 the
     * user's local cache is cleared, the tree is updated according to moveMethod, and the activity
     * finishes with RESULT_OK. On any other status the right button and loading view are restored
     * and the result's message is shown. Results that arrive while the screen is finishing are
     * dropped.
     */
    private void moveTo(final Resource folder) {
        ResourceManager2.getInstance().moveResources(activity, folder, selectedResources, new ResourceManager2.OperationListener() {
            @Override
            public void onOperationStart(Resource task) {
                rightButton.setEnabled(false);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onOperationComplete(Resource task, Result result) {
                if (!isFinishing()) {
                    if (result.getStatus() == 1) {
                        if (moveMethod == 0) {
                            // The selection is copied before it is cleared, because addResourcesTo
                            // runs after the clear.
                            List<Resource> movedResources = new ArrayList<>();
                            movedResources.addAll(selectedResources);
                            selectedResources.clear();
                            resourceDao.deleteByOwner(user.getId());
                            ResourceManager2.getInstance().addResourcesTo(folder, movedResources);
                            ResourceManager2.getInstance().refresh(activity);
                        } else {
                            // Only the first selected item is updated: it gets the target's cfid
                            // and the next order value from ResourceDao, is written back to the
                            // DAO, and is replaced in the tree.
                            Resource resource = selectedResources.get(0);
                            FolderInfo folderInfo = FolderUtils.getFolderInfo(folder);
                            resource.setCfid(folderInfo.getCfid());
                            resource.setOrder(ResourceDao.getInstance(activity).getNextOrder());
                            resourceDao.replace(resource);
                            ResourceManager2.getInstance().updateResource(folder, resource);
                        }
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    } else {
                        rightButton.setEnabled(true);
                        loadingView.setVisibility(View.GONE);
                        ToastUtil.showToast(activity, result.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Clicks inside the fast-click window are dropped, so a double tap cannot start an operation
     * twice. The right button confirms the new order only in edit mode after a drag; in every
     * other case it creates a folder.
     */
    @Override
    public void onClick(View v) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        int i = v.getId();
        if (i == R.id.btnLeft) {
            activity.onBackPressed();

        } else if (i == R.id.btnRight) {
            if (isEditMode()) {
                if (orderChanged) {
                    moveSelected();
                } else {
                    createFolder();
                }
            } else if (isMoveMode()) {
                createFolder();
            }

        } else if (i == R.id.btn_delete) {
            confirmDelete();

        } else if (i == R.id.btn_move) {
            startMove();

        } else if (i == R.id.btnLeft2) {
            toggleSelectAll();

        }
    }

    private void createFolder() {
        // The new folder's parent is the current folder's cfid, or -1 when no folder is known yet.
        long cfid = currentFolder != null ? ((FolderInfo) currentFolder.getContents()).getCfid() : -1;
        SubjectFolderCreatorActivity.start(activity, cfid, REQUEST_CODE_CREATE_FOLDER); //创建目录
    }

    /**
     * Submits a copy of the whole list in its dragged order to moveToCurrent, so later changes to
     * resources do not alter the list that was sent. On status 1 the user's cache is dropped,
     * pending state is cleared, the tree is refreshed and the activity finishes.
     */
    private void moveSelected() {
        List<Resource> targets = new ArrayList<>();
        targets.addAll(resources);
        ResourceManager2.getInstance().moveToCurrent(activity, targets, new ResourceManager2.OperationListener() {
            @Override
            public void onOperationStart(Resource task) {
                rightButton.setEnabled(false);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onOperationComplete(Resource task, Result result) {
                if (!isFinishing()) {
                    if (result.getStatus() == 1) {
                        resourceDao.deleteByOwner(user.getId());
                        ResourceManager2.getInstance().clearPending();
                        ResourceManager2.getInstance().refresh(activity);
                        rightButton.setEnabled(true);
                        loadingView.setVisibility(View.GONE);
                        activity.finish();
                    } else {
                        rightButton.setEnabled(true);
                        loadingView.setVisibility(View.GONE);
                        ToastUtil.showToast(activity, result.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Does nothing when the selection is empty; otherwise only the dialog's positive button
     * reaches deleteSelected.
     */
    private void confirmDelete() {
        if (!selectedResources.isEmpty()) {
            final ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setMessage("真的要删除专题吗(>\ufe4f<)");
            dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    deleteSelected();
                }
            });
            dialog.show();
        }
    }

    /**
     * On status 1 the selection is copied before the cache, the tree and the DAO are updated, so
     * all three steps see the same set of items. On failure the right button and loading view are
     * restored and the message is shown.
     */
    private void deleteSelected() {
        ResourceManager2.getInstance().deleteResources(activity, selectedResources, new ResourceManager2.OperationListener() {
            @Override
            public void onOperationStart(Resource task) {
                rightButton.setEnabled(false);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onOperationComplete(Resource task, Result result) {
                if (!isFinishing()) {
                    if (result.getStatus() == 1) {
                        List<Resource> deletedResources = new ArrayList<>();
                        deletedResources.addAll(selectedResources);
                        resourceDao.deleteByOwner(user.getId());
                        ResourceManager2.getInstance().removeResources(deletedResources);
                        ResourceManager2.getInstance().refresh(activity);
                        resourceDao.deleteAll(deletedResources);
                    } else {
                        rightButton.setEnabled(true);
                        loadingView.setVisibility(View.GONE);
                        ToastUtil.showToast(activity, result.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Registers dataProvider, then opens a new SubjectListEditorActivity with operation 1. Its
     * fragment reads selectedResources through ResourceManager2's move provider to pre-check items
     * and refuse targets.
     */
    private void startMove() {
        if (!selectedResources.isEmpty()) {
            ResourceManager2.getInstance().addListener(dataProvider);
            Intent intent = new Intent(activity, SubjectListEditorActivity.class);
            intent.putExtra("operation", 1);
            startActivity(intent);
        }
    }

    /**
     * Clears the selection when everything is checked, otherwise replaces it with every item in
     * resources. The adapter is then redrawn so each checkbox re-reads isChecked.
     */
    private void toggleSelectAll() {
        if (isAllSelected()) {
            selectedResources.clear();
        } else {
            selectedResources.clear();
            selectedResources.addAll(resources);
        }
        adapter.notifyDataSetChanged();
        updateSelectAllButton();
        updateBottomButtons();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Drives the first edit-mode draw. onSuccess shows the root when no folder has been chosen
     * yet, otherwise it re-shows the current folder, which showResources looks up again in the
     * reloaded tree. The list passed to onSuccess is not used. Every callback is ignored once the
     * screen is finishing.
     */
    private ResourceManager2.LoadListener loadListener = new ResourceManager2.LoadListener() {
        @Override
        public void onStart() {
            if (!isFinishing()) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSuccess(List<Resource> courses, String hash, Result result) {
            if (!isFinishing()) {
                loadingView.setVisibility(View.GONE);
                Resource current = ResourceManager2.getRoot();
                if (currentFolder == null)
                    currentFolder = current;
                showResources(currentFolder);
            }
        }

        @Override
        public void onError(String error) {
            if (!isFinishing()) {
                loadingView.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Only the list form of onPrepare, onFinish and onReset act. The first two dismiss the
     * WebAppLoader and restore the right button and loading view in any mode. In edit mode they
     * also remove the given items, matched by catalog id and key, from both the current folder's
     * children and the shown list, then clear the selection and refresh the buttons.
     */
    private ResourceManager2.MoveListener dataListener = new ResourceManager2.MoveListener() {
        @Override
        public void onRemoved(Resource add) {

        }

        @Override
        public void onPrepare(Resource update, List<Resource> list) {

        }

        @Override
        public void onMoved(Resource replace, Resource withOne) {

        }

        @Override
        public void onPrepare(List<Resource> toRemove) {
            WebAppLoader.getInstance().dismiss();
            rightButton.setEnabled(true);
            loadingView.setVisibility(View.GONE);
            if (isEditMode()) {
                for (Resource remove : toRemove) {
                    // An explicit Iterator lets items be removed while the list is walked, which a
                    // for-each loop would reject with ConcurrentModificationException.
                    Iterator<Resource> iterator = currentFolder.getSubResource().iterator();
                    while (iterator.hasNext()) {
                        Resource resource = iterator.next();
                        if (StringUtils.isEqual(remove.getCataid(), resource.getCataid())
                                && StringUtils.isEqual(remove.getKey(), resource.getKey())) {
                            iterator.remove();
                        }
                    }
                }
                for (Resource remove : toRemove) {
                    Iterator<Resource> iterator = resources.iterator();
                    while (iterator.hasNext()) {
                        Resource resource = iterator.next();
                        if (StringUtils.isEqual(remove.getCataid(), resource.getCataid())
                                && StringUtils.isEqual(remove.getKey(), resource.getKey())) {
                            iterator.remove();
                        }
                    }
                }
                selectedResources.clear();
                adapter.notifyDataSetChanged();
                updateButtonColors();
                updateSelectAllButton();
            }
        }

        @Override
        public void onFinish(Resource to, List<Resource> fromList) {
            WebAppLoader.getInstance().dismiss();
            rightButton.setEnabled(true);
            loadingView.setVisibility(View.GONE);
            if (isEditMode()) {
                for (Resource from : fromList) {
                    Iterator<Resource> iterator = currentFolder.getSubResource().iterator();
                    while (iterator.hasNext()) {
                        Resource resource = iterator.next();
                        if (StringUtils.isEqual(from.getCataid(), resource.getCataid())
                                && StringUtils.isEqual(from.getKey(), resource.getKey())) {
                            iterator.remove();
                        }
                    }
                }
                for (Resource from : fromList) {
                    Iterator<Resource> iterator = resources.iterator();
                    while (iterator.hasNext()) {
                        Resource resource = iterator.next();
                        if (StringUtils.isEqual(from.getCataid(), resource.getCataid())
                                && StringUtils.isEqual(from.getKey(), resource.getKey())) {
                            iterator.remove();
                        }
                    }
                }
                selectedResources.clear();
                adapter.notifyDataSetChanged();
                updateButtonColors();
                updateSelectAllButton();
            }
        }

        // Uses the same rule as updateBottomButtons: grey when nothing is checked, colored
        // otherwise.
        private void updateButtonColors() {
            if (selectedResources.isEmpty()) {
                deleteButton.setBackgroundColor(Color.TRANSPARENT);
                deleteButton.setTextColor(0xFF999999);
                moveButton.setBackgroundColor(Color.TRANSPARENT);
                moveButton.setTextColor(0xFF999999);
            } else {
                deleteButton.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
                deleteButton.setTextColor(Color.WHITE);
                moveButton.setBackgroundColor(getResources().getColor(R.color.color_commen_move));
                moveButton.setTextColor(Color.WHITE);
            }
        }

        @Override
        public void onReset() {
            WebAppLoader.getInstance().dismiss();
        }
    };
    /**
     * Called during a drag, each call swapping one pair, so a long drag arrives as a series of
     * calls. Each accepted call swaps the items in resources so the data matches the rows shown.
     * Returning false leaves the rows in place. orderChanged is set on the first accepted swap and
     * is not reset anywhere in this class.
     */
    private OnItemMoveListener moveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = targetHolder.getAdapterPosition();
            if (fromPosition == toPosition) {
                return false;
            }
            Resource from = resources.get(fromPosition);
            Resource to = resources.get(toPosition);
            // 置顶与非置顶条目之间不能交换
            if (from.getTopsign() != to.getTopsign()) {
                return false;
            }
            Collections.swap(resources, fromPosition, toPosition);
            adapter.notifyItemMoved(fromPosition, toPosition);
            orderChanged = true;

            return true;

        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {

        }
    };
    private OnItemStateChangedListener stateListener = new OnItemStateChangedListener() {
        // Adapter position recorded when a drag begins.
        private int pressedPosition;

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
            // The position is recorded when the drag starts and compared when the item goes idle,
            // so the right button is refreshed when the item ended up somewhere else or any move
            // happened during the drag.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                pressedPosition = holder.getAdapterPosition();
            } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                int releasedPosition = holder.getAdapterPosition();
                if (pressedPosition != releasedPosition || orderChanged) {
                    updateRightButton();
                }
            }
        }
    };
    /**
     * Lets the adapter hand a row to subjectList to begin dragging it.
     */
    private ResSubjectEditorAdapter.DragStarter dragStarter = new ResSubjectEditorAdapter.DragStarter() {

        @Override
        public void startDrag(RecyclerView.ViewHolder holder) {
            subjectList.startDrag(holder);
        }
    };
    /**
     * Bridges the adapter's checkboxes to selectedResources and refreshes both button rows after
     * each change. isChecked and isMovable delegate to isSelected and canMoveInto.
     */
    private ResSubjectEditorAdapter.SelectionListener selectionListener = new ResSubjectEditorAdapter.SelectionListener() {

        @Override
        public void onCheckedChanged(boolean checked, Resource folderInfo) {
            if (checked) {
                selectedResources.add(folderInfo);
            } else {
                selectedResources.remove(folderInfo);
            }
            updateBottomButtons();
            updateSelectAllButton();
        }

        @Override
        public boolean isChecked(Resource folder) {
            return isSelected(folder);
        }

        @Override
        public boolean isMovable(Resource folder) {
            return canMoveInto(folder);
        }
    };
    private ResSubjectEditorAdapter.FolderListener folderListener = new ResSubjectEditorAdapter.FolderListener() {
        @Override
        public void onFolderClick(Resource folder) {
            openFolder(folder);
        }

        // Tells the adapter whether a folder row can be opened further. It returns true only for a
        // folder that is not the current folder and has at least one folder child.
        @Override
        public boolean hasSubFolder(Resource folder) {
            boolean hasSubFolder = false;
            if (StringUtils.isEqual(folder.getCataid(), Resource.CATA_FOLDER)) {
                if (folder.getSubResource() != null && !folder.getSubResource().isEmpty()) {
                    if (isCurrentFolder(((FolderInfo) folder.getContents())))
                        return false;
                    for (Resource sub : folder.getSubResource()) {
                        if (StringUtils.isEqual(sub.getCataid(), Resource.CATA_FOLDER))
                            return true;
                    }
                }
            }
            return hasSubFolder;
        }

        @Override
        public boolean isCurrentFolder(FolderInfo folder) {
            // Compares cfid values; a null FolderInfo is never treated as current.
            boolean isCurrent;
            if (folder == null) {
                isCurrent = false;
            } else {
                FolderInfo currentFolderInfo = (FolderInfo) currentFolder.getContents();
                isCurrent = (folder.getCfid() == currentFolderInfo.getCfid());
            }
            return isCurrent;
        }
    };
    /**
     * In edit mode a tap toggles the row's checkbox rather than selectedResources directly. In
     * move mode a tap on an allowed folder starts moveTo at once; otherwise a toast is shown.
     */
    private SwipeItemClickListener itemClickListener = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            Resource resource = resources.get(position);
            if (isEditMode()) {
                CheckBox selector = (CheckBox) itemView.findViewById(R.id.cb_selector);
                selector.setChecked(!selector.isChecked());
            } else if (isMoveMode()) {
                if (canMoveInto(resource))
                    moveTo(resource);
                else
                    ToastUtil.showToast(activity, "不能移动到该目录");
            }
        }
    };

    /**
     * Unregisters both listeners added in onAttach, so their callbacks stop reaching this screen's
     * views, and clears ResourceManager2's pending state.
     */
    @Override
    public void onDestroyView() {
        ResourceManager2.getInstance().removeListener(loadListener);
        ResourceManager2.getInstance().removeListener(dataListener);
        ResourceManager2.getInstance().clearPending();
        super.onDestroyView();
    }

    /**
     * Returns the live selectedResources list itself, so changes made here show through to any
     * caller holding it.
     */
    private ResourceManager2.MoveProvider dataProvider = new ResourceManager2.MoveProvider() {
        @Override
        public List<Resource> getMoveResources() {
            return selectedResources;
        }

        @Override
        public Resource getMoveTarget() {
            // The target is the top of the tree this screen's current folder hangs in.
            return ResourceManager2.locate(currentFolder);
        }
    };
}
