/*
 * Lets the user choose a destination folder in a group's folder tree and moves either a topic or a
 * folder into it, depending on the "option" argument. The tree is loaded through the
 * TopicFolderCache singleton. Its callback fills the list with the current folder's subfolders.
 * The user can open a subfolder, go back up through parent links, or create a folder under the one
 * being viewed. Picking a folder starts a move through the same cache, and when the move succeeds
 * the tree is updated locally and the host activity finishes.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicFolderListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * option为专题
     */
    public static final int OPTION_TOPIC = 0;

    /**
     * option为文件夹
     */
    public static final int OPTION_FOLDER = 1;

    public static final String KEY_OPTION = "option";
    public static final String KEY_FOLDER = "folder";

    /**
     * Request code used only for starting and matching the folder creation screen.
     */
    private static final int REQUEST_CREATE_FOLDER = 240;

    private Topic topic;
    private Group group;
    /**
     * Tree root passed to moveLocally and to the root check; taken from the "mfolder" argument or,
     * when that is absent, from the cache.
     */
    private TopicFolder rootFolder;
    private TopicFolder originFolder;
    /**
     * The folder whose children are listed; back navigation and folder creation both use it.
     */
    private TopicFolder currentFolder;

    private Activity activity;
    private TopicFolderCache presenter;
    private UserInfo userInfo;

    private Button leftButton;
    private Button rightButton;
    private TextView titleView;

    private View loadingView;
    private RecyclerView folderListView;
    private TopicFolderAdapter2 folderAdapter;

    private List<TopicFolder> folders = new ArrayList<>();

    private int option;

    public static TopicFolderListFragment newInstance(Bundle args) {
        TopicFolderListFragment fragment = new TopicFolderListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Set here because readArguments, called later from onCreateView, already asks the cache
        // for its root folder.
        presenter = TopicFolderCache.getInstance();
        userInfo = LoginManager.getInstance(activity).getUserInfo();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_topicfolder_list, null);
        // Invalid arguments close the host activity instead of showing an empty list.
        if (!readArguments()) {
            getActivity().finish();
            return null;
        }
        bindViews(contentView);
        loadFolders();
        return contentView;
    }

    private void loadFolders() {
        presenter.load(activity.getApplicationContext(), group, folderLoadCallback);
    }

    private boolean readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        topic = args.getParcelable("topic");
        group = args.getParcelable("group");
        rootFolder = args.getParcelable("mfolder");
        originFolder = args.getParcelable(KEY_FOLDER);
        option = args.getInt(KEY_OPTION, OPTION_TOPIC);

        if (rootFolder == null) {
            rootFolder = presenter.getRootFolder();
        }

        // A group is always required; OPTION_FOLDER also needs the folder being moved, and
        // OPTION_TOPIC needs the topic being moved.
        if (group == null) {
            return false;
        }
        if (option == OPTION_FOLDER && originFolder == null) {
            return false;
        }
        if (option == OPTION_TOPIC && topic == null) {
            return false;
        }
        // Browsing starts at the cache's root folder, even when a different root was passed in as
        // "mfolder".
        currentFolder = presenter.getRootFolder();
        return true;
    }

    private void setTitle(String title) {
        titleView.setText(title);
    }

    private void bindViews(View contentView) {
        leftButton = contentView.findViewById(R.id.btnLeft);
        rightButton = contentView.findViewById(R.id.btnRight);
        titleView = contentView.findViewById(R.id.tvTitle);

        folderListView = contentView.findViewById(R.id.rvTopicFolderList);
        loadingView = contentView.findViewById(R.id.loadView);

        folderAdapter = new TopicFolderAdapter2(folders);
        folderAdapter.setOnFolderActionListener(new FolderCallback());
        folderListView.setLayoutManager(new LinearLayoutManager(activity));
        folderListView.setAdapter(folderAdapter);

        setTitle(group.getName());

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        rightButton.setBackgroundResource(R.drawable.note_create_folder);
        // Hidden until the first load succeeds, so a folder cannot be created before the tree is
        // shown.
        rightButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                openCreateFolder();
                break;
        }
    }

    private void openCreateFolder() {
        Intent intent = new Intent(getActivity(), TopicCreateFolderActivity.class);
        Bundle bun = new Bundle();
        bun.putBoolean("isCreate", true);
        bun.putInt("from", 61217);
        // The new folder's parent is whichever folder is on screen when the button is pressed.
        bun.putInt("rootFolderId", currentFolder.getId());
        bun.putParcelable("groupInfo", group);
        bun.putBoolean("isResFolder", false);
        intent.putExtras(bun);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    private void showFolder(TopicFolder folder) {
        currentFolder = folder;
        setTitle(folder.getName());
        List<TopicFolder> fs = folder.getFolders();
        if (fs == null) {
            fs = new ArrayList<>();
        }
        folders.clear();
        // At id 0 the root itself is listed ahead of its children, so the top level can be picked
        // as a target; a root with children A and B shows root, A, B.
        if (currentFolder.getId() == 0) {
            folders.add(presenter.getRootFolder());
        }
        folders.addAll(fs);
        folderAdapter.notifyDataSetChanged();
    }

    private TopicFolderCache.LoadCallback folderLoadCallback = new TopicFolderCache.LoadCallback() {
        @Override
        public void onLoadStart() {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadSuccess(TopicFolder topicFolder) {
            // Load results can arrive after the fragment is detached, and then its views are not
            // touched.
            if (isAdded()) {
                loadingView.setVisibility(View.GONE);
                showFolder(topicFolder);
                rightButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadFailed(TopicFolder topicFolderList, String msg) {
            if (isAdded()) {
                loadingView.setVisibility(View.GONE);
                ToastUtil.showToast(activity, msg);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the singleton load started in onCreateView and released when this fragment
        // is destroyed.
        presenter.release();
    }

    private TopicFolderCache.CreateCallback folderCreateCallback = new TopicFolderCache.CreateCallback() {
        @Override
        public void onMoveSuccess(TopicFolder data, String msg) {
            if (isAdded()) {
                loadingView.setVisibility(View.GONE);
                ToastUtil.showToast(activity, msg);
                // The move is mirrored in the local tree under rootFolder for either a folder or a
                // topic before the screen closes.
                if (option == OPTION_FOLDER) {
                    presenter.moveLocally(rootFolder, data, originFolder);
                    getActivity().finish();
                } else {
                    presenter.moveLocally(rootFolder, data, topic);
                    getActivity().finish();
                }
            }
        }

        @Override
        public void onMoveFailed(String msg) {
            if (isAdded()) {
                loadingView.setVisibility(View.GONE);
                ToastUtil.showToast(activity, msg);
            }
        }

        @Override
        public void onMoveStart() {
            loadingView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public boolean canGoBack() {
        // True only at the top level (id 0), where back leaves the screen instead of moving up.
        return currentFolder.getId() == 0;
    }

    @Override
    public boolean onBackPressed() {
        if (!canGoBack()) {
            // Each back press climbs one level through the parent link until id 0 is reached.
            showFolder(currentFolder.getParentFolder());
            return true;
        } else {
            getActivity().finish();
            return false;
        }
    }

    private class FolderCallback implements TopicFolderAdapter2.OnFolderActionListener {

        @Override
        public void onFolderSelected(TopicFolder folder) {
            if (option == OPTION_FOLDER) {
                // Selection starts the server move right away; the result arrives in
                // folderCreateCallback.
                presenter.moveFolder(activity, userInfo, folder, originFolder, group, folderCreateCallback);
            } else {
                presenter.moveFolder(activity, userInfo, folder, topic, folderCreateCallback);
            }
        }

        @Override
        public boolean hasChildren(TopicFolder folder) {
            // A null or empty child list counts as having no children.
            return folder.getFolders() != null && !folder.getFolders().isEmpty();
        }

        @Override
        public void onOpenFolder(TopicFolder folder) {
            showFolder(folder);
        }

        @Override
        public boolean isRootFolder(TopicFolder folder) {
            // Compared by id, so a different object for the same folder still matches.
            return rootFolder.getId() == folder.getId();
        }

        @Override
        public boolean isOriginFolder(TopicFolder folder) {
            // Only a folder move has an origin; for topic moves no folder is marked.
            if (option == OPTION_FOLDER) {
                if (originFolder.getId() == folder.getId()) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data, or with any folderType other than 1, leaves the list unchanged.
        if (requestCode == REQUEST_CREATE_FOLDER && data != null) {
            Bundle args = data.getExtras();
            if (args.getInt("folderType") == 1) {
                TopicFolder createFolder = args.getParcelable("topicFolder");
                if (createFolder != null) {
                    // The group id is a string and must parse as an int, or parseInt throws
                    // NumberFormatException.
                    createFolder.setCircleId(Integer.parseInt(group.getId()));
                    createFolder.setParentFolder(currentFolder);
                    createFolder.setPid(currentFolder.getId());
                    // Expects currentFolder to have a non-null child list. The new folder goes at
                    // index 0, so it appears first, just after the root entry at the top level.
                    currentFolder.getFolders().add(0, createFolder);
                    showFolder(currentFolder);
                    // The updated folder is redrawn first and then handed to the cache's save and
                    // cache methods.
                    TopicFolderCache.getInstance().saveFolder(currentFolder);
                    TopicFolderCache.getInstance().cacheFolder(currentFolder);
                }
            }
        }
    }
}
