/*
 * Shows one cloud-disk folder as a list, fetched with LoaderManager loaders. On first open, with
 * no token in the arguments, it requests a token and then the folder listing. Subfolders open as
 * new instances of this fragment that carry the token, so they skip the token step.
 * LoaderCompleteListener turns each raw JSON response into Result status and data on the loader's
 * background pass; FolderLoaderCallbacks then routes the Result by loader id to update fileList,
 * which the adapter shares, and the views. The selected-file list lives in the CloudDiskHost
 * container, not here. In editMode 0 the list offers swipe menus and an add menu, in editMode 1 it
 * picks files and returns them to the calling activity, and results from other activities come
 * back through onActivityResult, which either patches fileList or reloads it.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.email.bean.EmailYunAtt;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ChildFragment;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.widget.LoadMoreFooter;
import com.fanzhou.widget.MenuPopupWindow;
import com.fanzhou.widget.SwipeBackLayout;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudDiskFragment extends ChildFragment {

    /**
     * Request codes 20624 to 20629 each pick one branch in onActivityResult; this one is public
     * while the rest are private.
     */
    public static final int REQUEST_BATCH_EDIT = 20628;
    /**
     * Used as the page size in the list URL, so one request asks for the whole folder; nothing in
     * this class requests a second page.
     */
    private static final int UNLIMITED_COUNT = Integer.MAX_VALUE;
    /**
     * The three loader ids are also the switch keys in LoaderCompleteListener and handleResult, so
     * they must stay distinct from each other.
     */
    private static final int LOADER_FOLDER = 16528;
    private static final int LOADER_DELETE = 16529;
    private static final int LOADER_TOKEN = 16530;
    private static final int REQUEST_EDIT_FILE = 20624;
    private static final int REQUEST_CREATE_FOLDER = 20625;//创建文件夹
    private static final int REQUEST_SELECT_FOLDER = 20626;
    private static final int REQUEST_UPLOAD_WEB = 20627;
    private static final int REQUEST_MOVE_FILE = 20629;//移动文件

    private View loadingView;
    private View reloadView;
    private View emptyView;
    private View noFileTipView;
    private SwipeMenuRecyclerView recyclerView;
    private LoadMoreFooter loadMoreView;
    private Button leftButton;
    private Button leftSecondButton;
    private Button rightButton;
    private TextView titleView;

    /**
     * Null means the top level; otherwise it is the subfolder passed in the "folder" argument by
     * openSubFolder.
     */
    private CloudDiskFile1 folder;
    private CloudDiskFile1 rootFolder;
    /**
     * 0 browses with swipe menus and the add menu; 1 selects files and turns the right button into
     * a done button with a count.
     */
    private int editMode;
    /**
     * Either passed in through arguments or filled by onTokenLoaded; it is put into every list and
     * delete URL and handed to the child activities.
     */
    private String token;
    private CloudDiskAdapter fileAdapter;
    /**
     * The adapter holds this same list instance, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<CloudDiskFile1> fileList = new ArrayList<CloudDiskFile1>();
    private SwipeBackLayout swipeBackLayout;
    private UserInfo userInfo;
    /**
     * Reused only to measure swipe-menu label widths in buildMenuItem.
     */
    private Paint paint = new Paint();
    private Handler handler = new Handler();
    /**
     * 1 makes returnSelection add email attachment entries. openSubFolder passes it on, so a pick
     * made inside a subfolder returns them too.
     */
    private int comeFrom;//邮箱跳转从云盘取文件

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the arguments before initViews, because the title and the swipe-menu setup depend
        // on folder and editMode.
        View view = inflater.inflate(R.layout.fragment_cloud, container, false);
        userInfo = LoginManager.getInstance(getContext()).getUserInfo();
        Bundle bundle = getArguments();
        if (bundle != null) {
            folder = bundle.getParcelable("folder");
            editMode = bundle.getInt("editMode", 0);
            comeFrom = bundle.getInt("comeFrom", 0);
            token = bundle.getString("token");
        }
        // getCloudDiskHost casts the container, so the host must implement CloudDiskHost or the
        // cast throws ClassCastException.
        if (getCloudDiskHost() != null) {
            getCloudDiskHost().setOnRefreshListener(refreshListener);
        }
        // Must run before loadToken or loadFolder, since both set loadingView visibility.
        initViews(view);
        //二级目录进入不走token，直接走folderId进行请求
        if (StringUtils.isEmpty(token)) {
            loadToken();
        } else {
            loadFolder();
        }
        // Wraps the whole content so that a swipe acts like the back button; onActivityCreated
        // turns the gesture off at the top level.
        swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.init();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        return swipeBackLayout.wrap(view);
    }

    /**
     * Destroying the loader first makes initLoader start a new request; for an id that already
     * exists, initLoader would otherwise reuse the existing loader and its cached result.
     */
    private void loadToken() {
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(LOADER_TOKEN);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", ApiUrls.getCloudTokenUrl());
        getLoaderManager().initLoader(LOADER_TOKEN, bundle, new FolderLoaderCallbacks(null));
    }

    private void loadFolder() {
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(LOADER_FOLDER);
        Bundle bundle = new Bundle();
        // Top level asks for folder id "0", a subfolder asks for its own resid; both use the
        // current token and the unlimited count.
        bundle.putString("apiUrl", folder == null ? ApiUrls.getCloudFileListUrl(userInfo.getPuid(), "0", UNLIMITED_COUNT, token) : ApiUrls.getCloudFileListUrl(userInfo.getPuid(), folder.getResid(), UNLIMITED_COUNT, token));
        getLoaderManager().initLoader(LOADER_FOLDER, bundle, new FolderLoaderCallbacks(null));
    }

    private CloudDiskHost getCloudDiskHost() {
        return (CloudDiskHost) getContainer();
    }

    /**
     * Callers must pass the same argument keys that onCreateView reads: folder, editMode, comeFrom
     * and token.
     */
    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new CloudDiskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View rootView) {
        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        leftSecondButton = (Button) rootView.findViewById(R.id.btnLeft2);
        leftButton.setOnClickListener(clickListener);
        rightButton = (Button) rootView.findViewById(R.id.btnRight);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        //最外层，即进入默认显示云盘
        if (folder == null) {
            titleView.setText(getContext().getResources().getString(R.string.cloud_disk));
        } else {
            titleView.setText(folder.getName());
        }

        loadingView = rootView.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        reloadView = rootView.findViewById(R.id.reload_view);
        reloadView.setVisibility(View.GONE);

        emptyView = rootView.findViewById(R.id.empty_view);
        noFileTipView = rootView.findViewById(R.id.tv_select_no_file_tip);
        noFileTipView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);


        recyclerView = (SwipeMenuRecyclerView) rootView.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Swipe menus are attached only in browse mode, so select mode has no move, modify or
        // delete actions.
        if (editMode == 0) {
            recyclerView.setSwipeMenuCreator(swipeMenuCreator);
            recyclerView.setSwipeMenuItemClickListener(swipeMenuItemClickListener);
        }
        // The footer is only shown or hidden by checkLoadMore; it never starts a request.
        loadMoreView = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreView);
        loadMoreView.hideFooter();
        recyclerView.setSwipeItemClickListener(swipeItemClickListener);
        // Re-checks the footer each time the scroll state changes.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                checkLoadMore();
            }
        });

        // The adapter also gets editMode, which it uses to decide its own row behavior.
        fileAdapter = new CloudDiskAdapter(getContext(), fileList);
        fileAdapter.setOnItemActionListener(itemListener);
        fileAdapter.setEditMode(editMode);
        recyclerView.setAdapter(fileAdapter);
        // Needs rightButton, so it has to stay after the findViewById calls above.
        updateRightButton();
    }

    /**
     * Shows the footer only when the list holds more rows than fit on screen. For example, with 21
     * items and rows 0 to 9 visible, 20 > 9 and the footer shows. With 5 items and rows 0 to 4
     * visible, 4 > 4 fails and it hides. A last position of NO_POSITION (-1) also hides it. The
     * check is skipped while the footer reports loading.
     */
    private void checkLoadMore() {
        if (!loadMoreView.isLoading()) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            int first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            if (recyclerView.getAdapter().getItemCount() - 1 > (last - first) && last != RecyclerView.NO_POSITION) {
                loadMoreView.showFooter();
            } else {
                loadMoreView.hideFooter();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The top-level list is the first screen, so swipe back is disabled there and only deeper
        // folders can be swiped away.
        if (folder == null) {
            swipeBackLayout.setEnableGesture(false);
        }
    }

    /**
     * One listener serves the left button, the right button and the reload view, which
     * onFolderLoaded wires up only after a failed load.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft) {
                getActivity().onBackPressed();
            } else if (id == R.id.btnRight) {
                // In select mode the right button is the done button, so it returns the selection
                // even when that selection is empty.
                if (editMode == 1) {
                    //返回选中的结果
                    returnSelection();
                } else {
                    showAddMenu();
                }
            } else if (id == R.id.reload_view) {
                reload();
            }
        }
    };

    /**
     * Redraws the right button from the host's current selection whenever the host calls
     * onRefresh.
     */
    private CloudDiskHost.OnRefreshListener refreshListener = new CloudDiskHost.OnRefreshListener() {
        @Override
        public void onRefresh() {
            updateRightButton();
        }
    };
    private CloudDiskAdapter.OnItemActionListener itemListener = new CloudDiskAdapter.OnItemActionListener() {
        @Override
        public void onEnterBatchEdit(CloudDiskFile1 file) {
            // Ignored in select mode, which would otherwise open the batch editor while picking.
            if (editMode == 0) {
                batchEdit();
            }
        }

        @Override
        public boolean isSelected(CloudDiskFile1 file) {
            return isFileSelected(file);
        }

        @Override
        public void onSelectChanged(boolean checked, CloudDiskFile1 file) {
            // Checking adds to the host list, and unchecking removes the first entry with the same
            // resid. Either way the button is refreshed so its count matches.
            if (checked) {
                getCloudDiskHost().addSelectedFile(file);
            } else {
                removeFromSelection(file);
            }
            updateRightButton();
        }
    };

    /**
     * Uses the iterator's remove so the list can change during the scan without a
     * ConcurrentModificationException. It stops at the first resid match, so only one entry is
     * removed even if several match. It edits the list the host returns, so the selection changes
     * only if that is the host's own list.
     */
    private void removeFromSelection(CloudDiskFile1 file) {
        List<CloudDiskFile1> selectedList = getCloudDiskHost().getSelectedFiles();
        Iterator<CloudDiskFile1> iterator = selectedList.iterator();
        while (iterator.hasNext()) {
            CloudDiskFile1 one = iterator.next();
            if (StringUtils.isEqual(file.getResid(), one.getResid())) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Linear scan of the host selection, comparing resid strings with StringUtils.isEqual.
     */
    private boolean isFileSelected(CloudDiskFile1 file) {
        List<CloudDiskFile1> selectedList = getCloudDiskHost().getSelectedFiles();
        for (CloudDiskFile1 one : selectedList) {
            if (StringUtils.isEqual(file.getResid(), one.getResid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the host selection into an ArrayList, which putParcelableArrayList requires, and
     * returns it under extra "data" with RESULT_OK, then finishes the host activity.
     */
    private void returnSelection() {
        List<CloudDiskFile1> selectedList = getCloudDiskHost().getSelectedFiles();
        ArrayList<CloudDiskFile1> list = new ArrayList<>();
        list.addAll(selectedList);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selectedCloudList", list);
        // For the email caller, each selected file is also mapped to an attachment with its size,
        // its resid as the remote URL, and its name. A null entry still adds an empty attachment,
        // so both lists keep the same length and order.
        if (comeFrom == 1) {
            List<EmailYunAtt> selectedFiles = new ArrayList<>();
            for (CloudDiskFile1 cloudDiskFile1 : list) {
                EmailYunAtt emailYunAtt = new EmailYunAtt();
                if (cloudDiskFile1 != null) {
                    emailYunAtt.setAttachSize(cloudDiskFile1.getSize());
                    emailYunAtt.setRemoteURl(cloudDiskFile1.getResid());
                    emailYunAtt.setAttachName(cloudDiskFile1.getName());
                }
                selectedFiles.add(emailYunAtt);
            }
            // The cast holds because selectedFiles was created as an ArrayList above.
            bundle.putParcelableArrayList("emailYunAtt", (ArrayList<? extends Parcelable>) selectedFiles);
            intent.putExtra("data", bundle);
        } else {
            intent.putExtra("data", bundle);
        }
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void reload() {
        loadFolder();
    }

    /**
     * Menu choices are matched back by label text, not by position. Upload from PC is offered only
     * at the top level, so a subfolder shows three items and the top level shows four.
     */
    private void showAddMenu() {
        List<String> menuList = new ArrayList<>();
        String uploadFile = getContext().getString(R.string.cloud_upload_file);
        String pcUpload = getContext().getString(R.string.cloud_pc_upload);
        String createFolder = getContext().getString(R.string.create_folder);
        String openBatchEdit = getContext().getString(R.string.batch_editing);
        menuList.add(uploadFile);
        if (folder == null) {
            menuList.add(pcUpload);
        }
        menuList.add(createFolder);
        menuList.add(openBatchEdit);
        final MenuPopupWindow menu = new MenuPopupWindow();
        menu.init(getContext(), menuList);
        menu.show(rightButton, Gravity.TOP | Gravity.RIGHT);
        menu.setOnMenuItemClickListener(new MenuPopupWindow.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(String item) {
                menu.dismiss();
                // The label strings are captured by the anonymous listener, so each compare uses
                // the same resource text that built the menu.
                if (StringUtils.isEqual(uploadFile, item)) {
                    openFolderPicker();
                } else if (StringUtils.isEqual(pcUpload, item)) {
                    uploadFromPc();
                } else if (StringUtils.isEqual(createFolder, item)) {
                    createFolder();
                } else if (StringUtils.isEqual(openBatchEdit, item)) {
                    batchEdit();
                }
            }
        });
    }

    private void openFolderPicker() {
        startFolderPicker();
    }

    /**
     * Opens the file manager in mode 0 for uploading into the current folder. Its result is
     * expected as a list under "data", which onActivityResult inserts with insertUploadedFiles.
     */
    private void startFolderPicker() {
        Intent intent = new Intent(getContext(), FileManagerActivity.class);
        intent.putExtra("mode", 0);
        if (folder == null) {
            // At the top level this reads rootFolder, which parseFolderResult sets from curDir on
            // a successful list load. Before that no folder id is given, which uploads into the
            // top folder too.
            intent.putExtra("folderId", rootFolder == null ? null : rootFolder.getResid());
        } else {
            intent.putExtra("folderId", folder.getResid());
        }
        startActivityForResult(intent, REQUEST_SELECT_FOLDER);
    }

    private void uploadFromPc() {
        WebViewerParams params = new WebViewerParams();
        String url = ApiUrls.getCloudPcUploadUrl();
        // With no upload URL configured it returns silently, and no page opens.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        params.setUrl(url);
        // The web viewer's result reloads the folder whatever the result code.
        params.setUseClientTool(1);
        Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_UPLOAD_WEB);
    }

    /**
     * Mode 0 with no item tells CloudEditActivity to create, not rename; the new folder comes back
     * as "editItem".
     */
    private void createFolder() {
        startEditActivity(null, 0, REQUEST_CREATE_FOLDER);
    }

    /**
     * Passes the current folder (rootFolder at the top, null before the first successful listing),
     * the token and the whole fileList. Only a RESULT_OK answer triggers a reload.
     */
    private void batchEdit() {
        Intent intent = new Intent(getContext(), CloudBatchEditActivity.class);
        if (folder == null) {
            intent.putExtra("folder", rootFolder);
        } else {
            intent.putExtra("folder", folder);
        }
        intent.putExtra("token", token);
        // The cast holds because fileList is declared as an ArrayList instance.
        intent.putExtra("list", (ArrayList<? extends Parcelable>) fileList);
        startActivityForResult(intent, REQUEST_BATCH_EDIT);
    }

    private SwipeItemClickListener swipeItemClickListener = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            //文件夹不可选
            CloudDiskFile1 file = fileAdapter.getItem(position);
            // Browse mode opens files in the details screen and folders as a new list. Select mode
            // toggles a file's checkbox but still drills into folders, so files can be picked from
            // any depth.
            if (editMode == 0) {
                if (file.isIsfile()) {
                    openDetails(file);
                } else {
                    openSubFolder(file);
                }
            } else {
                if (file.isIsfile()) {
                    // Rows without a cb_selector view do nothing on tap in select mode.
                    CheckBox cbSelector = (CheckBox) itemView.findViewById(R.id.cb_selector);
                    if (cbSelector != null) {
                        cbSelector.setChecked(!cbSelector.isChecked());
                    }
                } else {
                    openSubFolder(file);
                }
            }
        }
    };
    private SwipeMenuItemClickListener swipeMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            // isFastClick drops rapid repeat taps so one swipe action cannot start twice.
            if (!CommonUtils.isFastClick()) {
                // getAdapterPosition gives the row, getPosition the tapped menu item; indexes 0, 1
                // and 2 follow the order swipeMenuCreator adds them.
                CloudDiskFile1 file = fileAdapter.getItem(menuBridge.getAdapterPosition());
                int position = menuBridge.getPosition();
                if (position == 0) {
                    moveFile(file);
                    menuBridge.closeMenu();
                } else if (position == 1) {
                    modifyFile(file);
                    menuBridge.closeMenu();
                } else if (position == 2) {
                    confirmDelete(file);
                    menuBridge.closeMenu();
                }
            }
        }
    };
    /**
     * The add order defines the menu indexes that swipeMenuItemClickListener switches on: move,
     * modify, delete.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_move), getResources().getColor(R.color.common_move)));
            rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_modify), getResources().getColor(R.color.common_edit)));
            rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_delete), getResources().getColor(R.color.common_delete)));
        }
    };

    /**
     * Width is the label measured at 16sp plus 24dp of padding. For example, a label measuring
     * 96px on a 3x screen gets 96 + 72 = 168px. The text size is set on each call because the
     * Paint is shared; a height of -1 equals MATCH_PARENT.
     */
    private SwipeMenuItem buildMenuItem(String title, int color) {
        paint.setTextSize(DisplayUtils.spToPx(getContext(), 16.0F));
        int itemWidth = (int) paint.measureText(title) + DisplayUtils.dpToPx(getContext(), 24.0F);
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(color)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(itemWidth)
                .setHeight(-1);
    }

    /**
     * Sends a one-item list under "moveList" plus the current folder as "parentItem", so the
     * chooser knows the source. A RESULT_OK answer reloads the listing.
     */
    private void moveFile(CloudDiskFile1 file) {
        Intent intent = new Intent(getContext(), CloudChooseFolderActivity.class);
        Bundle bundle = new Bundle();
        List<CloudDiskFile1> originFileList = new ArrayList<>();
        originFileList.add(file);
        bundle.putParcelableArrayList("moveList", (ArrayList<? extends Parcelable>) originFileList);
        if (folder == null) {
            intent.putExtra("parentItem", rootFolder);
        } else {
            intent.putExtra("parentItem", folder);
        }
        intent.putExtra("token", token);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_MOVE_FILE);
    }

    /**
     * Mode 1 with the item means rename; on RESULT_OK the returned item's name is copied onto the
     * matching row.
     */
    private void modifyFile(CloudDiskFile1 file) {
        startEditActivity(file, 1, REQUEST_EDIT_FILE);
    }

    /**
     * The positive button does not dismiss the dialog here; it only starts deleteFile.
     */
    private void confirmDelete(final CloudDiskFile1 file) {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage("确定要删除此文件吗?");
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFile(file);
            }
        });
        dialog.show();
    }

    /**
     * The file is kept in the callbacks object, so onDeleteLoaded knows which row to drop once the
     * request succeeds. Destroying the previous delete loader first makes initLoader run a new
     * request with these callbacks.
     */
    private void deleteFile(CloudDiskFile1 file) {
        getLoaderManager().destroyLoader(LOADER_DELETE);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", ApiUrls.getCloudDeleteUrl(userInfo.getPuid(), file.getResid(), token));
        getLoaderManager().initLoader(LOADER_DELETE, bundle, new FolderLoaderCallbacks(file));
    }

    /**
     * Not started for a result, so nothing on the details screen changes this list.
     */
    private void openDetails(CloudDiskFile1 file) {
        Intent intent = new Intent(getContext(), CloudDetailsActivity.class);
        intent.putExtra("cloudFile", file);
        intent.putExtra("token", token);
        startActivity(intent);
    }

    /**
     * Shared by create (mode 0, null item) and rename (mode 1). Both pass the current folder, or
     * rootFolder at the top level, and the token.
     */
    private void startEditActivity(final CloudDiskFile1 file, final int mode, int requestCode) {
        Intent intent = new Intent(getContext(), CloudEditActivity.class);
        if (folder == null) {
            intent.putExtra("folder", rootFolder);
        } else {
            intent.putExtra("folder", folder);
        }
        intent.putExtra("token", token);
        intent.putExtra("editItem", file);
        intent.putExtra("mode", mode);
        startActivityForResult(intent, requestCode);
    }

    /**
     * The token is passed so the new fragment skips the token request; editMode and comeFrom are
     * passed too.
     */
    private void openSubFolder(CloudDiskFile1 file) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", file);
        bundle.putInt("editMode", editMode);
        bundle.putInt("comeFrom", comeFrom);
        bundle.putString("token", token);
        // Uses the same argument keys onCreateView reads, and the pushed fragment lists the
        // subfolder by its resid.
        Fragment fragment = new CloudDiskFragment();
        fragment.setArguments(bundle);
        getContainer().pushFragment(fragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Renames and new folders patch fileList in place without a network reload, so the list
        // may differ from the server until the next load.
        if (requestCode == REQUEST_EDIT_FILE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                CloudDiskFile1 file = data.getParcelableExtra("editItem");
                if (file != null) {
                    renameFile(file);
                }
            }
        } else if (requestCode == REQUEST_CREATE_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                //插入到顶部
                CloudDiskFile1 file = data.getParcelableExtra("editItem");
                // The new folder goes to index 0, above any existing folders.
                prependFile(file);
            }
        } else if (requestCode == REQUEST_SELECT_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                //插入到文件第一条，所有文件夹之下
                ArrayList<CloudDiskFile1> files = data.getParcelableArrayListExtra("data");
                insertUploadedFiles(files);
            }
        } else if (requestCode == REQUEST_UPLOAD_WEB) {
            // Reloads on any result code.
            loadFolder();
        } else if (requestCode == REQUEST_BATCH_EDIT || requestCode == REQUEST_MOVE_FILE) {
            // Batch edit and move can change many rows, so they reload the whole listing, but only
            // on RESULT_OK.
            if (resultCode == Activity.RESULT_OK) {
                loadFolder();
            }
        }
    }

    /**
     * Example: with [folder, folder, file] the index is 2, so the uploads sit between the folders
     * and the old file. The position is right only if the list keeps folders first.
     */
    private void insertUploadedFiles(ArrayList<CloudDiskFile1> files) {
        //一定在文件夹之下，文件夹默认在顶层
        int index = findFirstFileIndex();
        // Uploads go in front of the first file, below the folders. With no files the index is the
        // list size, so they land below any folders.
        fileList.addAll(index, files);
        fileAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Inserts at index 0 and hides the empty view if this is the first entry.
     */
    private void prependFile(CloudDiskFile1 file) {
        fileList.add(0, file);
        fileAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Only the name is copied, onto the first row with the same resid; if no row matches, nothing
     * changes and no redraw happens.
     */
    private void renameFile(CloudDiskFile1 file) {
        for (CloudDiskFile1 file1 : fileList) {
            if (StringUtils.isEqual(file.getResid(), file1.getResid())) {
                file1.setName(file.getName());
                fileAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Assumes folders come first in fileList. Returns the index of the first file, or the list
     * size when there is none.
     */
    public int findFirstFileIndex() {
        for (CloudDiskFile1 one : fileList) {
            if (one.isIsfile()) {
                return fileList.indexOf(one);
            }
        }
        return fileList.size();
    }

    /**
     * Status 1 comes only from parseTokenResult when the response's result is true. Any other case
     * shows a toast and no reload view, so the list stays empty.
     */
    private void onTokenLoaded(Result result) {
        if (result.getStatus() == 1) {
            token = (String) result.getData();
            loadFolder();
        } else {
            ToastUtil.showToast(getContext(), "token验证出错");
        }
    }

    /**
     * The message is the server's "msg" field, stored by parseDeleteResult in both cases.
     */
    private void onDeleteLoaded(Result result, CloudDiskFile1 file) {
        if (result.getStatus() == 1) {
            removeFileFromList(file);
        } else {
            ToastUtil.showToast(getContext(), result.getMessage());
        }
    }

    /**
     * Removes only the first row with the matching resid, then re-checks the empty state whether
     * or not a row was found.
     */
    private void removeFileFromList(CloudDiskFile1 file) {
        Iterator<CloudDiskFile1> iterator = fileList.iterator();
        while (iterator.hasNext()) {
            CloudDiskFile1 one = iterator.next();
            if (StringUtils.isEqual(file.getResid(), one.getResid())) {
                iterator.remove();
                fileAdapter.notifyDataSetChanged();
                break;
            }
        }
        updateEmptyView();
    }

    /**
     * Status 1 reaches here only when parseFolderResult saw result true and a data array. Contents
     * are replaced in place, so the adapter keeps the same list instance.
     */
    private void onFolderLoaded(Result result) {
        if (result.getStatus() == 1) {
            List<CloudDiskFile1> list = (List<CloudDiskFile1>) result.getData();
            fileList.clear();
            fileList.addAll(list);
            loadMoreView.setLoadState(false, false);
            fileAdapter.notifyDataSetChanged();
            updateEmptyView();
        } else {
            // handleResult has just hidden the reload view, so it is shown again here and wired to
            // clickListener, which calls reload.
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(clickListener);
        }
    }

    private void setRootFolder(String curDir) {
        rootFolder = new CloudDiskFile1();
        rootFolder.setName(getString(R.string.comment_root_folder));
        rootFolder.setResid(curDir);
    }

    /**
     * Select mode uses its own tip view for an empty folder, and browse mode the general empty
     * view; a non-empty list hides both.
     */
    private void updateEmptyView() {
        if (fileList == null || fileList.isEmpty()) {
            if (editMode == 1) {
                noFileTipView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            noFileTipView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the loader's background pass. An empty response or bad JSON leaves the Result status
     * as it was, so onTokenLoaded sees a non-1 status only if the loader did not already set 1.
     */
    private void parseTokenResult(Context context, Result result) {
        String respData = result.getRawData();
        if (!StringUtils.isEmpty(respData)) {
            try {
                JSONObject resObject = new JSONObject(respData);
                boolean success = resObject.optBoolean("result");
                if (success) {
                    // The token is read from "_token" and handed on as the Result data.
                    String token = resObject.optString("_token");
                    result.setStatus(1);
                    result.setData(token);
                } else {
                    result.setStatus(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Status mirrors the "result" flag, and "msg" is kept in both branches so a failure toast can
     * show the server's text.
     */
    private void parseDeleteResult(Context context, Result result) {
        String respData = result.getRawData();
        if (!StringUtils.isEmpty(respData)) {
            try {
                JSONObject resObject = new JSONObject(respData);
                boolean success = resObject.optBoolean("result");
                String message = resObject.optString("msg");
                if (success) {
                    result.setStatus(1);
                    result.setMessage(message);
                } else {
                    result.setStatus(0);
                    result.setMessage(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On success at the top level it first sets rootFolder from curDir, writing that field from
     * the background pass. Each parsed entry then gets its parent set to the current folder, and a
     * parentPath of the form {"objectId": <its objectId>}.
     */
    private void parseFolderResult(Context context, Result result) {
        String respData = result.getRawData();
        if (!StringUtils.isEmpty(respData)) {
            try {
                List<CloudDiskFile1> list = new ArrayList<>();
                JSONObject resObject = new JSONObject(respData);
                boolean success = resObject.optBoolean("result");
                if (success) {
                    JSONArray data = resObject.optJSONArray("data");
                    String curDir = resObject.optString("curDir");
                    if (folder == null) {
                        setRootFolder(curDir);
                    }
                    // If result is true but there is no data array, status and data are left
                    // untouched and no list is delivered.
                    if (data != null) {
                        // A Gson TypeToken is needed so the generic List<CloudDiskFile1> type
                        // survives erasure.
                        List<CloudDiskFile1> files = JsonHelper.getInstance().fromJson(data.toString(), new TypeToken<List<CloudDiskFile1>>() {
                        }.getType());
                        for (CloudDiskFile1 file : files) {
                            //parentPath传递objectId
                            JSONObject parentPath = new JSONObject();
                            parentPath.put("objectId", file.getObjectId());
                            if (folder == null) {
                                file.setParentPath(parentPath.toString());
                                file.setParent(rootFolder);
                            } else {
                                file.setParentPath(parentPath.toString());
                                file.setParent(folder);
                            }
                        }
                        list.addAll(files);
                        result.setData(list);
                        result.setStatus(1);
                    }
                } else {
                    // On failure the data is an empty list and status 0, which makes
                    // onFolderLoaded show the reload view.
                    result.setData(list);
                    result.setStatus(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Browse mode shows an add icon, and select mode a done label. For example, three selected
     * files give "<done>(3)" in blue, and none gives plain "<done>" in gray.
     */
    public void updateRightButton() {
        if (editMode == 0) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(clickListener);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            // Returns before touching the host or resources while the fragment is not attached,
            // since getString and getResources need an attached fragment.
            if (!isAdded()) {
                return;
            }
            List<CloudDiskFile1> selectedList = getCloudDiskHost().getSelectedFiles();
            if (!selectedList.isEmpty()) {
                rightButton.setText(getString(R.string.comment_done) + "(" + getCloudDiskHost().getSelectedFiles().size() + ")");
                rightButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
            } else {
                rightButton.setText(getString(R.string.comment_done));
                rightButton.setTextColor(getResources().getColor(R.color.normal_gray));
            }
            rightButton.setOnClickListener(clickListener);
        }
    }

    /**
     * One callbacks class serves all three loaders; the file is used only by the delete path and
     * is null for token and folder loads.
     */
    private class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        private CloudDiskFile1 file;

        public FolderLoaderCallbacks(CloudDiskFile1 file) {
            this.file = file;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The args bundle carries the "apiUrl" the DataLoader requests; parsing is attached
            // here as its complete listener.
            DataLoader loader = new DataLoader(getContext(), args);
            loader.setOnCompleteListener(new LoaderCompleteListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            handleResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

        /**
         * The loader is destroyed after delivery, so the next initLoader with the same id starts a
         * new request. Loading and reload views are hidden before dispatch, so failure handlers
         * must re-show what they need.
         */
        public void handleResult(Loader<Result> loader, Result result) {
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case LOADER_FOLDER:
                    onFolderLoaded(result);
                    break;
                case LOADER_DELETE:
                    onDeleteLoaded(result, file);
                    break;
                case LOADER_TOKEN:
                    onTokenLoaded(result);
                    break;
            }
        }

    }

    /**
     * Fills each Result in place by loader id, so the handlers in FolderLoaderCallbacks read the
     * status, data and message written here.
     */
    private class LoaderCompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case LOADER_FOLDER:
                    parseFolderResult(context, result);
                    break;
                case LOADER_DELETE:
                    parseDeleteResult(context, result);
                    break;
                case LOADER_TOKEN:
                    parseTokenResult(context, result);
                    break;
            }
        }
    }

}
