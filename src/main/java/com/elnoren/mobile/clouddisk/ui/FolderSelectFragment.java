/*
 * Lets the user pick a destination folder on the cloud disk, one directory level per fragment. It
 * then either moves a prepared list of files there or hands the chosen folder back to the calling
 * activity. Each level gets a token first if none was passed in, then lists its folder through a
 * DataLoader. A parse method fills each loader Result's status and data from the raw JSON, and the
 * matching on method then applies it to the views. Opening a subfolder pushes a new instance with
 * the same move list, parent item, token and mode, and checked items live in the host's
 * selected-file list shared by every level.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ChildFragment;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.widget.SwipeBackLayout;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderSelectFragment extends ChildFragment {

    /**
     * Loader ids; the same id picks both the parser in LoadCompleteListener and the UI handler in
     * handleLoadResult.
     */
    private static final int LOADER_LIST = 16784;
    private static final int LOADER_MOVE = 16785;
    private static final int LOADER_TOKEN = 16786;
    /**
     * Request code for CloudEditActivity; onActivityResult reacts only to this one.
     */
    private static final int REQUEST_EDIT = 20881;
    private static final int UNSET_ID = Integer.MAX_VALUE;

    private UserInfo user;
    private TextView titleView;
    private Button backButton;
    private Button createFolderButton;
    private Button leftSecondButton;
    private SwipeMenuRecyclerView recyclerView;
    private View loadingView;
    private View reloadView;
    private View emptyView;
    private CloudDiskFile1 currentFolder;//当前文件夹
    /**
     * Folder the moved files currently sit in; move mode compares rows to it by resid and
     * dereferences it, so it must come in the arguments for that mode.
     */
    private CloudDiskFile1 parentItem;
    /**
     * Set only by a list parse at the root level; startEditActivity sends it as the target folder
     * while currentFolder is null.
     */
    private CloudDiskFile1 rootFolder;//根文件夹
    /**
     * Empty until verifyToken succeeds, unless the parent level passed one in; it goes with every
     * list, move and edit request.
     */
    private String token;
    /**
     * The adapter holds this same list, so it is changed in place and never reassigned.
     */
    private List<CloudDiskFile1> files = new ArrayList<>();
    private List<CloudDiskFile1> moveFiles = new ArrayList<>();//要移动的文件列表
    private CloudDiskFileAdapter adapter;
    /**
     * Defaults to 32921 when absent; 32920 and 32919 return the tapped folder, any other value
     * moves moveFiles into it.
     */
    private int mode;
    private Handler handler = new Handler();
    private SwipeBackLayout swipeBackLayout;

    /**
     * Folder-row callbacks: the next arrow drills into the folder, a row is disabled when
     * isAlreadyInFolder is true, and the arrow shows only when isSelectable allows it.
     */
    private CloudDiskFileAdapter.FolderActionListener itemActionListener = new CloudDiskFileAdapter.FolderActionListener() {

        @Override
        public void onFolderNextClick(CloudDiskFile1 item) {
            openFolder(item);
        }

        @Override
        public boolean isFolderEnabled(CloudDiskFile1 item) {
            return !isAlreadyInFolder(item);
        }

        @Override
        public boolean canShowNextButton(CloudDiskFile1 item) {
            return isSelectable(item);
        }
    };

    /**
     * Check state is kept in the host rather than in this fragment, so every level of the stack
     * sees the same selection.
     */
    private CloudDiskFileAdapter.ItemListener folderListener = new CloudDiskFileAdapter.ItemListener() {

        @Override
        public void onItemLongPress(CloudDiskFile1 item) {

        }

        @Override
        public boolean isItemSelectable(CloudDiskFile1 item) {
            return isInList(item);
        }

        @Override
        public void onItemCheckChanged(boolean isChecked, CloudDiskFile1 item) {
            if (isChecked) {
                // The container is cast to CloudDiskHost, so this fragment only works inside a
                // host of that type.
                CloudDiskHost host = (CloudDiskHost) getContainer();
                host.addSelectedFile(item);
            } else {
                removeFromList(item);
            }
            notifyChanged();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if (vId == R.id.btnLeft) {
                getActivity().onBackPressed();
            } else if (vId == R.id.btnRight) {
                createFolder();
            } else if (vId == R.id.reload_view) {
                reload();
            }
        }
    };

    private SwipeItemClickListener itemClickListener = new SwipeItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            CloudDiskFile1 item = adapter.getItem(position);
            if (mode == 32920 || 32919 == mode) {//这两种模式直接返回所选文件夹
                returnFolder(item);
            } else if (isAlreadyInFolder(item)) {
                ToastUtil.showToast(getContext(), "文件已存在该文件夹中");
            } else {
                moveFilesTo(item);
            }
        }
    };

    private void clearState() {

    }


    /**
     * Hooked to DataLoader's background completion, it only rewrites the Result and touches no
     * views; the UI work happens later in handleLoadResult.
     */
    private class LoadCompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case LOADER_LIST:
                    parseListResult(context, result);
                    break;
                case LOADER_MOVE:
                    parseMoveResult(context, result);
                    break;
                case LOADER_TOKEN:
                    parseTokenResult(context, result);
                default:
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cloud, container, false);
        user = LoginManager.getInstance(getContext()).getUserInfo();
        Bundle args = getArguments();
        if (args != null) {
            moveFiles = args.getParcelableArrayList("moveList");
            currentFolder = args.getParcelable("folder");
            parentItem = args.getParcelable("parentItem");
            mode = args.getInt("mode", 32921);
            token = args.getString("token");
        }
        // Views are set up before either request, since both requests show loadingView and the
        // title depends on mode. With no token, onTokenResult starts the listing once the token
        // arrives.
        initViews(rootView);
        if (StringUtils.isEmpty(token)) {
            verifyToken();//先验证token，验证成功后再加载数据
        } else {
            loadFiles();
        }
        //添加侧滑返回
        swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.init();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        // The SwipeBackLayout around rootView is what the fragment shows; onActivityCreated turns
        // its gesture off at the root level.
        return swipeBackLayout.wrap(rootView);
    }

    private void verifyToken() {
        loadingView.setVisibility(View.VISIBLE);
        // Destroying first forces initLoader to build a new loader; with a live loader under the
        // same id, initLoader would reuse it and hand back its old result.
        getLoaderManager().destroyLoader(LOADER_TOKEN);
        Bundle args = new Bundle();
        String url = ApiUrls.getCloudTokenUrl();
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_TOKEN, args, new FileLoaderCallbacks());
    }

    private void loadFiles() {
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(LOADER_LIST);
        Bundle args = new Bundle();
        String url;
        // A null currentFolder means the root level, which is requested with folder id "0".
        if (currentFolder != null) {
            url = ApiUrls.getCloudFolderUrl(user.getPuid(), currentFolder.getResid(), token);
        } else {
            url = ApiUrls.getCloudFolderUrl(user.getPuid(), "0", token);
        }
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_LIST, args, new FileLoaderCallbacks());
    }

    public static Fragment newInstance(Bundle args) {
        FolderSelectFragment fragment = new FolderSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View rootView) {
        backButton = (Button) rootView.findViewById(R.id.btnLeft);
        leftSecondButton = (Button) rootView.findViewById(R.id.btnLeft2);
        backButton.setOnClickListener(clickListener);
        createFolderButton = (Button) rootView.findViewById(R.id.btnRight);
        createFolderButton.setVisibility(View.VISIBLE);
        createFolderButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.create_folder, 0, 0, 0);
        createFolderButton.setOnClickListener(clickListener);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        if (mode == 32919) {
            titleView.setText(getContext().getResources().getString(R.string.save_to));
        } else {
            titleView.setText(getContext().getResources().getString(R.string.move_to));
        }
        loadingView = rootView.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        reloadView = rootView.findViewById(R.id.reload_view);
        reloadView.setVisibility(View.GONE);
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        recyclerView = (SwipeMenuRecyclerView) rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setSwipeItemClickListener(itemClickListener);
        adapter = new CloudDiskFileAdapter(getContext(), files);
        adapter.setFolderListener(itemActionListener);
        adapter.setItemListener(folderListener);
        recyclerView.setAdapter(adapter);
        notifyChanged();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (currentFolder == null) {//根目录禁掉侧滑手势
            swipeBackLayout.setEnableGesture(false);
        }
    }

    /**
     * Only reached in modes 32920 and 32919: the tapped folder goes back under "folder" and the
     * activity closes.
     */
    private void returnFolder(CloudDiskFile1 item) {
        Intent intent = new Intent();
        intent.putExtra("folder", item);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void openFolder(CloudDiskFile1 item) {
        Bundle args = new Bundle();
        args.putParcelable("folder", item);
        // The cast holds because moveFiles is either the initial ArrayList or the ArrayList read
        // from the arguments.
        args.putParcelableArrayList("moveList", (ArrayList<? extends Parcelable>) moveFiles);
        args.putParcelable("parentItem", parentItem);
        args.putString("token", token);
        args.putInt("mode", mode);
        FolderSelectFragment fragment = new FolderSelectFragment();
        fragment.setArguments(args);
        getContainer().pushFragment(fragment);
    }

    /**
     * In move mode only the first entry of moveFiles decides. A file may go into any row other
     * than the parent, and a folder anywhere but into itself. For the parent row the answer is
     * true when moveFiles is non-empty, and an empty moveFiles gives false. Example: when moving
     * folder X, row X gives false and every other non-parent row gives true.
     */
    private boolean isSelectable(CloudDiskFile1 item) {
        boolean selectable = false;
        if (mode == 32920 || 32919 == mode) {
            return true;
        }
        if (!StringUtils.isEqual(item.getResid(), parentItem.getResid())) {
            for (CloudDiskFile1 moveItem : moveFiles) {
                if (moveItem.isIsfile()) {//移动的对象是文件
                    selectable = true;
                } else if (StringUtils.isEqual(item.getResid(), moveItem.getResid())) {
                    selectable = false;//不可以移动到"移动对象"本身
                } else {
                    selectable = true;
                }
                break;//只判断第一个移动对象
            }
        } else {
            // This loop only tests that the list is non-empty; it never reads the element.
            for (CloudDiskFile1 moveItem : moveFiles) {
                selectable = true;//有移动对象即可选
            }
        }
        return selectable;
    }

    /**
     * True for the parent folder row or for any row whose resid matches a moved item; always false
     * in the two return modes.
     */
    private boolean isAlreadyInFolder(CloudDiskFile1 item) {
        boolean isAlready = false;
        if (mode == 32920 || 32919 == mode) {
            return false;
        }
        if (StringUtils.isEqual(item.getResid(), parentItem.getResid())) {
            isAlready = true;
        } else {
            for (CloudDiskFile1 moveItem : moveFiles) {
                if (StringUtils.isEqual(item.getResid(), moveItem.getResid())) {
                    return true;//不可以移动到本文件夹
                }
            }
        }
        return isAlready;
    }

    /**
     * Removes only the first selected entry with a matching resid; matching is by resid, not by
     * object identity.
     */
    private void removeFromList(CloudDiskFile1 item) {
        CloudDiskHost host = (CloudDiskHost) getContainer();
        Iterator<CloudDiskFile1> iter = host.getSelectedFiles().iterator();
        while (iter.hasNext()) {
            CloudDiskFile1 itm = iter.next();
            if (StringUtils.isEqual(item.getResid(), itm.getResid())) {
                iter.remove();
                break;
            }
        }
    }

    private boolean isInList(CloudDiskFile1 item) {
        CloudDiskHost host = (CloudDiskHost) getContainer();
        for (CloudDiskFile1 itm : host.getSelectedFiles()) {
            if (StringUtils.isEqual(item.getResid(), itm.getResid())) {
                return true;
            }
        }
        return false;
    }

    public void notifyChanged() {

    }

    private void reload() {
        loadFiles();
    }

    /**
     * Operation 0 with no edit item opens CloudEditActivity to create a folder; the new folder
     * comes back through onActivityResult.
     */
    private void createFolder() {
        startEditActivity(null, 0, REQUEST_EDIT);
    }

    private void startEditActivity(CloudDiskFile1 item, int operation, int requestEdit) {
        Intent intent = new Intent(getContext(), CloudEditActivity.class);
        // At the root the target is rootFolder, which stays null until a list reply has been
        // parsed at this level.
        if (currentFolder == null) {
            intent.putExtra("folder", rootFolder);
        } else {
            intent.putExtra("folder", currentFolder);
        }
        intent.putExtra("editItem", item);
        intent.putExtra("token", token);
        intent.putExtra("mode", operation);
        startActivityForResult(intent, requestEdit);
    }

    /**
     * Sends resids, puid, the target fldid and _token as a UTF-8 multipart body; onMoveResult
     * closes the activity on success.
     */
    private void moveFilesTo(CloudDiskFile1 targetFile) {
        try {
            loadingView.setVisibility(View.VISIBLE);
            getLoaderManager().destroyLoader(LOADER_MOVE);
            Bundle args = new Bundle();
            String url;
            url = ApiUrls.getCloudMoveUrl();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("resids", new StringBody(joinMoveResids(), Charset.forName("UTF-8")));
            entity.addPart("puid", new StringBody(user.getPuid(), Charset.forName("UTF-8")));
            entity.addPart("fldid", new StringBody(targetFile.getResid(), Charset.forName("UTF-8")));
            entity.addPart("_token", new StringBody(token, Charset.forName("UTF-8")));
            args.putString("apiUrl", url);
            getLoaderManager().initLoader(LOADER_MOVE, args, new FileLoaderCallbacks(entity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins resids with commas and no trailing comma, so resids a, b, c give "a,b,c".
     */
    private String joinMoveResids() {
        String result = "";
        for (int i = 0; i < moveFiles.size(); i++) {
            if (i == moveFiles.size() - 1) {
                result += moveFiles.get(i).getResid();
            } else {
                result += moveFiles.get(i).getResid() + ",";
            }
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EDIT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                CloudDiskFile1 item = data.getParcelableExtra("editItem");
                addCreatedFile(item);
            }
        }
    }

    /**
     * At the root, index 0 holds the synthetic root row, so a new folder goes right after it, and
     * Math.min keeps the index valid for an empty list. Example: [root, A] becomes [root, new, A],
     * and [] becomes [new]. Inside a folder the new folder goes to the top.
     */
    private void addCreatedFile(CloudDiskFile1 item) {
        if (currentFolder == null) {
            files.add(Math.min(1, files.size()), item);
        } else {
            files.add(0, item);
        }
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Gives the position of the first entry whose isIsfile is true, or 0 when there is none;
     * indexOf returns the earliest equal element.
     */
    public int indexOfFirstFile() {
        int index = 0;
        for (CloudDiskFile1 file : files) {
            if (file.isIsfile()) {
                index = files.indexOf(file);
                break;
            }
        }
        return index;
    }

    /**
     * One instance per request; entity is null for the token and list loads and carries the
     * multipart body for the move, and onCreateLoader hands it to the DataLoader.
     */
    private class FileLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        private CloudDiskFile1 targetFile;
        private MultipartEntity entity;

        public FileLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        public FileLoaderCallbacks(CloudDiskFile1 targetFile) {
            this.targetFile = targetFile;
        }

        public FileLoaderCallbacks() {

        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader dataLoader = new DataLoader(getContext(), args, entity);
            dataLoader.setOnCompleteListener(new LoadCompleteListener());
            return dataLoader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            Result result = (Result) o;
            handleLoadResult(loader, result);
        }

        public void handleLoadResult(Loader<Result> loader, Result result) {
            // The finished loader is removed as soon as its result is handled. Both status views
            // are reset before dispatch, so each handler only shows what it needs.
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case LOADER_LIST:
                    onListResult(result);
                    break;
                case LOADER_MOVE:
                    onMoveResult(result);
                    break;
                case LOADER_TOKEN:
                    onTokenResult(result);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

    /**
     * Status 1 comes from parseTokenResult, and only then does the listing start with the new
     * token.
     */
    private void onTokenResult(Result result) {
        if (result.getStatus() == 1) {
            token = (String) result.getData();
            loadFiles();
        } else {
            ToastUtil.showToast(getContext(), "token验证出错");
        }
    }

    /**
     * Success ends the whole activity with RESULT_OK and no data; failure shows the msg text from
     * the reply.
     */
    private void onMoveResult(Result result) {
        if (result.getStatus() == 1) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            ToastUtil.showToast(getContext(), result.getMessage());
        }
    }

    /**
     * Drops the first entry with a matching resid, then refreshes the empty view either way.
     */
    private void removeFile(CloudDiskFile1 item) {
        Iterator<CloudDiskFile1> iter = files.iterator();
        while (iter.hasNext()) {
            CloudDiskFile1 file = iter.next();
            if (StringUtils.isEqual(item.getResid(), file.getResid())) {
                iter.remove();
                adapter.notifyDataSetChanged();
                break;
            }
        }
        updateEmptyView();
    }

    /**
     * parseListResult sets status 1 only when the reply has a data array; any other status shows
     * the reload view, whose click calls reload().
     */
    private void onListResult(Result result) {
        if (result.getStatus() == 1) {
            try {
                List<CloudDiskFile1> fileList = (List<CloudDiskFile1>) result.getData();
                // clear and addAll keep the reference the adapter holds.
                files.clear();
                files.addAll(fileList);
                adapter.notifyDataSetChanged();
                // The 200 ms delay defers a second adapter refresh and the empty-view update. The
                // list itself is already replaced and the adapter notified at this point.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        updateEmptyView();
                    }
                }, 200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(clickListener);
        }
    }

    private void updateEmptyView() {
        if (files == null || files.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the boolean result flag and the _token string; with an empty body or a JSON error the
     * Result stays as DataLoader left it.
     */
    private void parseTokenResult(Context context, Result result) {
        String rawData = result.getRawData();
        if (!StringUtils.isEmpty(rawData)) {
            try {
                JSONObject json = new JSONObject(rawData);
                if (json.optBoolean("result")) {
                    String token = json.optString("_token");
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
     * msg is stored in both branches, but onMoveResult shows it only on failure.
     */
    private void parseMoveResult(Context context, Result result) {
        String rawData = result.getRawData();
        if (!StringUtils.isEmpty(rawData)) {
            try {
                JSONObject json = new JSONObject(rawData);
                boolean isSuccess = json.optBoolean("result");
                String errorMsg = json.optString("msg");
                if (isSuccess) {
                    result.setStatus(1);
                    result.setMessage(errorMsg);
                } else {
                    result.setStatus(0);
                    result.setMessage(errorMsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * At the root a synthetic row named by R.string.comment_root_folder, carrying the reply's
     * curDir id, goes first so the root itself can be tapped. The server's data array follows it.
     * The rootFolder field is written here, in the background callback.
     */
    private void parseListResult(Context context, Result result) {
        String rawData = result.getRawData();
        if (!StringUtils.isEmpty(rawData)) {
            try {
                List<CloudDiskFile1> fileList = new ArrayList<>();
                JSONObject json = new JSONObject(rawData);
                if (json.optBoolean("result")) {
                    JSONArray dataArray = json.optJSONArray("data");
                    String curDirId = json.optString("curDir");
                    if (currentFolder == null) {
                        rootFolder = createRootFolder(curDirId);
                        fileList.add(rootFolder);
                    }
                    if (dataArray != null) {
                        fileList.addAll((List<CloudDiskFile1>) JsonHelper.getInstance().fromJson(dataArray.toString(), new TypeToken<List<CloudDiskFile1>>() {
                        }.getType()));
                        result.setData(fileList);
                        result.setStatus(1);
                    }

                } else {
                    // A false result flag gives an empty list with status 0.
                    result.setData(fileList);
                    result.setStatus(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the rootFolder field as well as returning it; the row is marked empty via
     * setIsempty(true).
     */
    private CloudDiskFile1 createRootFolder(String rootFolderId) {
        rootFolder = new CloudDiskFile1();
        rootFolder.setName(getString(R.string.comment_root_folder));
        rootFolder.setResid(rootFolderId);
        rootFolder.setIsempty(true);
        return rootFolder;
    }
}
