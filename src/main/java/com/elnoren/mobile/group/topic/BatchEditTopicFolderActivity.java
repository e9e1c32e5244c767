/*
 * Lets the user reorder the subfolders of one topic folder in a group by dragging rows, then
 * submits the new order. onCreate checks the intent extras, builds the views, reads the logged-in
 * user and starts a loader that fetches the folder list. The loaded TopicFolder list is shared
 * with TopicFolderAdapter, and each drag move swaps entries in that same list. Tapping the done
 * button sends each folder id with its 1-based position through a second loader. Both loaders
 * report back through TopicLoaderCallbacks, which destroys the finished loader and then dispatches
 * on its id.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.helper.ItemTouchCallback;
import com.elnoren.mobile.group.bean.SortTopicFolderBean;
import com.elnoren.mobile.group.branch.TopicList;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 排序专辑文件夹
 */
public class BatchEditTopicFolderActivity extends BaseActivity2 implements AdapterView.OnItemClickListener, DataLoader.OnCompleteListener {

    /**
     * Loader ids tell the two requests apart in onCreateLoader, onCompleteInBackground and
     * handleLoadResult. Each loader is destroyed once its result arrives, so a later initLoader
     * with the same id starts a new request instead of handing back the old result.
     */
    private static final int LOADER_FOLDERS = 240;
    private static final int LOADER_SORT = 241;

    private Button leftButton;
    private Button secondLeftButton;
    private Button rightButton;

    private RecyclerView recyclerView;

    private TopicFolderAdapter adapter;
    /**
     * This same list instance is handed to the adapter in initViews, so it is only changed in
     * place (clear, addAll, swap) followed by an adapter notify call. Assigning a new list here
     * would detach it from what is displayed.
     */
    private List<TopicFolder> folders = new ArrayList<>();
    private View waitView;
    private View reloadView;
    private TextView titleView;

    private Group group;

    private UserInfo userInfo;
    private ItemTouchHelper itemTouchHelper;
    /**
     * The adapter calls this when a row's sort icon is touched. itemTouchHelper is assigned in
     * bindListeners, which onCreate runs before any rows are loaded.
     */
    private TopicFolderAdapter.DragStartListener dragListener = new TopicFolderAdapter.DragStartListener() {
        @Override
        public void onDragStart(TopicFolderAdapter.FolderViewHolder viewHolder) {
            itemTouchHelper.startDrag(viewHolder);
        }
    };
    private ItemTouchCallback.ItemMoveListener moveListener = new ItemTouchCallback.ItemMoveListener() {
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // The backing list is swapped as well as the adapter notified, so folders stays in the
            // displayed order, and that order is what submitSortOrder sends. The done button is
            // shown only here, so nothing can be submitted before a row has moved.
            if (fromPosition != toPosition) {
                rightButton.setVisibility(View.VISIBLE);
                adapter.notifyItemMoved(fromPosition, toPosition);
                Collections.swap(folders, fromPosition, toPosition); // 交换
            }
            return true;
        }

        @Override
        public void onItemSwiped(int position) {

        }
    };

    private TopicFolder topicFolder;
    private ItemTouchCallback itemTouchCallback;

    public static void start(Activity activity, Bundle args) {
        Intent starter = new Intent(activity, BatchEditTopicFolderActivity.class);
        starter.putExtras(args);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batchedit_topicfolder);
        // Order matters here. The views must exist before listeners are bound, and userInfo must
        // be read before loadTopicFolders builds the request URL. Without valid extras the screen
        // closes at once.
        if (checkIntentArgs()) {
            initViews();
            initAccount();
            bindListeners();
            //加载专辑
            loadTopicFolders();
        } else {
            // 数据不齐全
            finish();
        }
    }

    /**
     * 检查启动Activity时传递的参数
     *
     * @return 校验是否合法，校验通过返回true，否则false
     */
    private boolean checkIntentArgs() {
        Bundle args = getIntent().getExtras();
        if (args == null) {
            return false;
        }

        // The group extra is required. The folder extra is optional and falls back to the cached
        // current folder, which may still be null; loadTopicFolders handles that case.
        topicFolder = args.getParcelable("folder");
        group = args.getParcelable("group");
        if (group == null) {
            return false;
        }
        if (topicFolder == null) {
            // 如果父专辑文件夹对象为null，则从缓存中获取
            topicFolder = TopicFolderCache.getInstance().getCurrentFolder();
        }
        return true;
    }

    private void initViews() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        secondLeftButton = (Button) findViewById(R.id.btnLeft2);
        secondLeftButton.setVisibility(View.GONE);

        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setVisibility(View.GONE);
        rightButton.setText(getString(R.string.comment_done));
        rightButton.setTextColor(Color.parseColor("#0099ff"));

        recyclerView = (RecyclerView) findViewById(R.id.rvTopicFolder);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        waitView = findViewById(R.id.pbWait);
        reloadView = findViewById(R.id.viewReload);
        reloadView.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.batch_editing));

        adapter = new TopicFolderAdapter(folders);
        adapter.setDragListener(dragListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 初始化登录账号信息
     */
    private void initAccount() {
        userInfo = LoginManager.getInstance(this).getUserInfo();
    }

    private void bindListeners() {
        leftButton.setOnClickListener(new ButtonClickListener());
        secondLeftButton.setOnClickListener(new ButtonClickListener());
        rightButton.setOnClickListener(new ButtonClickListener());
        reloadView.setOnClickListener(new ButtonClickListener());
        itemTouchCallback = new ItemTouchCallback(moveListener);
        itemTouchCallback.setDragEnabled(true);
        itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * 加载专辑文件夹子文件列表
     */
    public void loadTopicFolders() {
        waitView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        // Destroying the old loader first makes initLoader start a fresh request, which retries
        // from the reload view depend on.
        getSupportLoaderManager().destroyLoader(LOADER_FOLDERS);
        Bundle bundle = new Bundle();
        String folderId;
        // Without a parent folder the request is built with folder id "0".
        if (topicFolder == null) {
            folderId = "" + 0;
        } else {
            folderId = "" + topicFolder.getId();
        }
        // group.getId() must be a decimal integer string, because Integer.parseInt throws
        // NumberFormatException otherwise.
        String imageUrl = ApiUrls.getTopicFolderListUrl(Integer.parseInt(group.getId()), userInfo.getId(), "", 0, 0, 1, 1, folderId, "");
        bundle.putString("apiUrl", imageUrl);
        this.getSupportLoaderManager().initLoader(LOADER_FOLDERS, bundle, new TopicLoaderCallbacks());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {

    }

    /**
     * 提交文件夹排序
     */
    private void submitSortOrder() {
        List<SortTopicFolderBean> list = new ArrayList<>();
        // Positions start at 1 and follow the current list order. For example, if folders A, B, C
        // are dragged into B, A, C, the beans become (B, 1), (A, 2), (C, 3).
        int i = 1;
        for (TopicFolder item : folders) {
            SortTopicFolderBean bean = new SortTopicFolderBean();
            bean.setId(item.getId());
            bean.setSort(i);
            list.add(bean);
            i++;
        }
        // JsonHelper serializes the list to JSON, and the JSON goes into the sort URL together
        // with the user's puid.
        String data = JsonHelper.getInstance().toJson(list);
        String url = ApiUrls.getSortTopicFolderUrl(userInfo.getPuid(), data);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        this.getSupportLoaderManager().initLoader(LOADER_SORT, bundle, new TopicLoaderCallbacks());
    }

    private void handleSortResult(Result result) {
        // Status 1 closes the screen. Whatever the status, the parent folder's cache entry is
        // invalidated, listeners are told it changed, and the server message is toasted.
        if (result.getStatus() == 1) {
            finish();
        }
        TopicFolderCache.getInstance().invalidateFolder(topicFolder);
        TopicFolderCache.getInstance().notifyFolderChanged(topicFolder);
        ToastUtil.showToast(this, result.getMessage());
    }

    /**
     * 加载到专辑文件夹子文件列表时调用
     *
     * @param result
     */
    private void handleFolderList(Result result) {
        // On success the TopicList parsed in onCompleteInBackground replaces the shown rows, while
        // a null folder list leaves the current rows as they are. On failure the reload view is
        // shown, and tapping it calls loadTopicFolders again.
        if (result.getStatus() == 1) {
            TopicList topicList = (TopicList) result.getData();
            List<TopicFolder> folders = topicList.getFolder_list();
            if (folders != null) {
                this.folders.clear();
                this.folders.addAll(folders);
                adapter.notifyDataSetChanged();
            }
            updateEmptyState();
        } else {
            ToastUtil.showToast(this, result.getMessage());
            reloadView.setVisibility(View.VISIBLE);
        }
    }

    private void updateEmptyState() {
        if (folders.isEmpty()) {
        }
    }

    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        // The parser is chosen by loader id. The folder list is parsed into a TopicList, which
        // handleFolderList later reads from result.getData(), while the sort response only has its
        // status parsed.
        if (id == LOADER_FOLDERS) {
            DataParser.parseObject(context, result, TopicList.class);
        } else if (id == LOADER_SORT) {
            DataParser.parseResultStatus(context, result);
        }
    }

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The done button submits the current order, and the reload view repeats the folder
            // request.
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                submitSortOrder();
            } else if (id == R.id.viewReload) {
                loadTopicFolders();
            } else if (id == R.id.btnLeft2) {

            }
        }
    }

    private class TopicLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public Loader onCreateLoader(int id, Bundle bundle) {
            DataLoader loader = null;
            // Any other id gets null, but this class only ever passes these two ids to initLoader.
            if (id == LOADER_FOLDERS || id == LOADER_SORT) {
                loader = new DataLoader(BatchEditTopicFolderActivity.this, bundle);
                loader.setOnCompleteListener(BatchEditTopicFolderActivity.this);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object obj) {
            Result result = (Result) obj;
            handleLoadResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        public void handleLoadResult(Loader loader, Result result) {
            // The wait view is hidden for either loader. The loader is destroyed before its result
            // is handled, so loadTopicFolders or submitSortOrder can start the same id again.
            waitView.setVisibility(View.GONE);
            int loaderId = loader.getId();
            getSupportLoaderManager().destroyLoader(loaderId);
            switch (loaderId) {
                case LOADER_FOLDERS:
                    handleFolderList(result);
                    break;
                case LOADER_SORT:
                    handleSortResult(result);
                    break;
                default:
                    break;
            }
        }

    }
}
