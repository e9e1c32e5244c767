/*
 * Runs a one-step operation passed in by the caller as a parcelable item: creating a group,
 * creating a group chat, or adding members to an existing chat, with members identified by puid.
 * The item's opt value picks the flow. With 0 the screen keeps its tiles and the user picks a
 * target. With 1 or 2 the chrome is hidden, the member list is fetched and a group or chat
 * confirmation dialog appears. Every network step runs through a LoaderManager loader whose ID
 * selects both the background parser in completeListener and the result handler in
 * OperationLoaderCallbacks, and each handler ends the activity through finishWithResult.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.OneKeyOptCreateGroupItem;
import com.elnoren.mobile.group.branch.GroupHelper;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.bean.OneKeyOperationItem;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyOperationActivity extends BaseActivity2 {

    /**
     * Distinct loader IDs; each one selects both how the response is parsed in completeListener
     * and which handler receives it in onLoaderResult.
     */
    private final static int LOADER_MEMBER_LIST = 240;
    private final static int LOADER_CREATE_GROUP = 241;
    private final static int LOADER_CREATE_CHAT_GROUP = 242;
    private final static int LOADER_ADD_MEMBERS = 243;

    /**
     * What happens once the member list has loaded: MODE_DIRECT starts creation right away, while
     * MODE_CONFIRM shows a dialog first.
     */
    private final static int MODE_DIRECT = 0;
    private final static int MODE_CONFIRM = 1;

    /**
     * Which target a member-list load is for, a group or a group chat; carried through the loader
     * callbacks to onMemberListLoaded.
     */
    private final static int KIND_GROUP = 0;
    private final static int KIND_CHAT = 1;

    private OneKeyOperationItem operationItem;
    private View loadingView;
    private UserInfo currentUser;
    private Button leftButton;
    private TextView titleText;
    private View titleBar;
    private View createGroupView;
    private View createWeChatView;
    private View inputConcastsView;
    private View containerView;


    /**
     * Members whose puids are sent to the server; seeded from the item in initData and replaced
     * wholesale when a member list is fetched.
     */
    private List<OneKeyOptCreateGroupItem> memberItems = new ArrayList<OneKeyOptCreateGroupItem>();
    /**
     * Extras returned to the caller; filled only with the server's msg object after a chat group
     * is created.
     */
    private Bundle resultExtras = new Bundle();

    /**
     * Set by either dialog's positive button before creation starts. While it stays false,
     * dismissing a dialog ends the activity unless opt is 0, because with opt 1 or 2 the screen
     * has nothing else to show.
     */
    private boolean confirmed = false;

    /**
     * Shared by both confirmation dialogs. Dismissal also follows a positive click, which is why
     * confirmed is set before creation begins.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!confirmed && operationItem.getOpt() != 0) {
                finishWithResult(-1);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onekeyoperation);

        // Without the parcelable item nothing can run, so the activity closes before any view is
        // set up.
        if (!loadOperationItem()) {
            finish();
        } else {
            // initViews needs operationItem for its opt check and, for opt 1 or 2, already starts
            // the member-list load.
            initViews();
            initData();
            bindClickListeners();
        }
    }

    private void initData() {
        currentUser = LoginManager.getInstance(this).getUserInfo();
        // Members supplied in the item let creation skip the member-list request; a null list
        // leaves memberItems empty.
        List<OneKeyOptCreateGroupItem> mps = operationItem.getMemeberPaids();

        if (mps != null) {
            memberItems.addAll(mps);
        }
    }

    /**
     * Reads the item from the "oneKeyOperationItem" extra; returns false when there are no extras
     * or the entry is missing.
     */
    private boolean loadOperationItem() {
        boolean hasData = false;
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            operationItem = bundle.getParcelable("oneKeyOperationItem");
            hasData = operationItem != null;
        }

        return hasData;
    }

    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        leftButton = (Button) findViewById(R.id.btnLeft);
        titleText = (TextView) findViewById(R.id.tvTitle);
        createGroupView = findViewById(R.id.rlCreateGroup);
        createWeChatView = findViewById(R.id.rlCreateWeChat);
        inputConcastsView = findViewById(R.id.rlInputConcasts);
        loadingView = (View) findViewById(R.id.pageLoading);

        loadingView.setVisibility(View.GONE);

        titleText.setText("一键操作");
        // Only the chat tile is made visible here; the group tile keeps the layout's visibility.
        // For opt 0 nothing else runs, and the user drives the flow through the tiles.
        createWeChatView.setVisibility(View.VISIBLE);
        inputConcastsView.setVisibility(View.GONE);

        containerView = findViewById(R.id.rlContainer);

        // opt 1 and 2 skip the tiles: the member list is fetched with MODE_CONFIRM, so a dialog
        // appears once it arrives. Any other opt leaves the normal screen.
        if (operationItem.getOpt() == 1) {
            hideChrome();
            loadMemberList(operationItem.getMemberUrl(), KIND_GROUP, MODE_CONFIRM);
        } else if (operationItem.getOpt() == 2) {
            hideChrome();
            loadMemberList(operationItem.getMemberUrl(), KIND_CHAT, MODE_CONFIRM);
        }
    }

    /**
     * Leaves only the dialogs and the loading view to be seen: the title bar and tiles are hidden,
     * and the container gets a colour with zero alpha, so whatever lies behind shows through.
     */
    private void hideChrome() {
        titleBar.setVisibility(View.GONE);
        createGroupView.setVisibility(View.GONE);
        createWeChatView.setVisibility(View.GONE);
        inputConcastsView.setVisibility(View.GONE);
        containerView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
    }

    private void bindClickListeners() {
        leftButton.setOnClickListener(new ClickHandler());
        createGroupView.setOnClickListener(new ClickHandler());
        createWeChatView.setOnClickListener(new ClickHandler());
    }

    @Override
    protected void onPause() {
        // Suppresses the transition animation on leaving, matching start, which suppresses it on
        // entry.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    /**
     * Uses members already held. Only when none are held does it fetch them with MODE_DIRECT,
     * whose completion calls createGroup without asking again. With neither members nor a member
     * URL, it only shows a toast.
     */
    private void startGroupCreation() {
        if (!memberItems.isEmpty()) {
            createGroup();
        } else {
            if (!StringUtils.isEmpty(operationItem.getMemberUrl())) {
                loadMemberList(operationItem.getMemberUrl(), KIND_GROUP, MODE_DIRECT);
            } else {
                ToastUtil.showToast(this, "参数不能为空");
            }
        }
    }

    private void showCreateGroupDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);

        confirmDialog.setMessage("是否确认创建小组?");
        confirmDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set before startGroupCreation, so the dismissal that follows this click does not
                // close the activity.
                confirmed = true;
                startGroupCreation();
            }
        }).setNegativeButton("取消", null);

        confirmDialog.setOnDismissListener(dismissListener);
        confirmDialog.show();
    }

    private void showCreateChatDialog() {
        ConfirmDialog confiDialog = new ConfirmDialog(this);

        confiDialog.setMessage("是否确认创建群聊?");
        confiDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same ordering as in showCreateGroupDialog. Once true, confirmed is never reset,
                // so later dismissals no longer finish the activity.
                confirmed = true;
                startChatCreation();
            }
        }).setNegativeButton("取消", null);
        confiDialog.setOnDismissListener(dismissListener);
        confiDialog.show();
    }

    /**
     * A blank groupChatId means a new chat must be created; otherwise the members are added to the
     * existing chat with that ID. Without members, the list is fetched with MODE_DIRECT, and
     * onMemberListLoaded calls back into this method.
     */
    private void startChatCreation() {
        if (!memberItems.isEmpty()) {
            if (StringUtils.isBlank(operationItem.getGroupChatId())) {
                createChatGroup();
            } else {
                addMembersToChatGroup(operationItem.getGroupChatId());
            }
        } else {
            if (!StringUtils.isEmpty(operationItem.getMemberUrl())) {
                loadMemberList(operationItem.getMemberUrl(), KIND_CHAT, MODE_DIRECT);
            } else {
                ToastUtil.showToast(this, "参数不能为空");
            }
        }
    }

    /**
     * Starts the member-list request for url. targetKind and confirmMode travel in the callbacks
     * object and reach onMemberListLoaded when the request completes.
     */
    private void loadMemberList(String url, int targetKind, int confirmMode) {
        // In confirm mode there is nothing to show without a member URL, so the activity ends with
        // no loader ID. The direct-mode callers check the URL themselves.
        if (confirmMode == MODE_CONFIRM && StringUtils.isEmpty(operationItem.getMemberUrl())) {
            ToastUtil.showToast(this, "参数不能为空");
            finishWithResult(-1);
        } else {
            // initLoader reuses a live loader with the same ID instead of building one from the
            // new args, so destroying it first makes each call issue a fresh request.
            getSupportLoaderManager().destroyLoader(LOADER_MEMBER_LIST);
            Bundle args = new Bundle();
            args.putString("apiUrl", url);
            loadingView.setVisibility(View.VISIBLE);
            OperationLoaderCallbacks courseInfoLoaderCallbacks = new OperationLoaderCallbacks(
                    targetKind, confirmMode);
            getSupportLoaderManager().initLoader(LOADER_MEMBER_LIST, args,
                    courseInfoLoaderCallbacks);
        }
    }

    /**
     * Joins the members' puids with commas in list order, so puids 11, 22 and 33 give "11,22,33".
     * Returns null when there are no members. A null puid is appended as the text null.
     */
    private String buildPuidList() {
        String puids = null;

        if (!memberItems.isEmpty()) {
            StringBuilder sb = new StringBuilder();

            if (memberItems != null && !memberItems.isEmpty()) {
                String temp = memberItems.get(0).getPuid();

                sb.append(temp);

                for (int i = 1, len = memberItems.size(); i < len; i++) {
                    temp = memberItems.get(i).getPuid();
                    sb.append(",").append(temp);
                }

                puids = sb.toString();
            }

        }

        return puids;
    }

    /**
     * Sends a multipart request to the group-creation URL with the creator puid, the joined member
     * puids, the bbsid, the item's active name as the group name and the current user's puid. With
     * no members nothing is sent, and the activity stays open.
     */
    private void createGroup() {
        String puids = buildPuidList();

        if (!StringUtils.isEmpty(puids)) {
            getSupportLoaderManager().destroyLoader(LOADER_CREATE_GROUP);
            String url = ApiUrls.getCreateGroupUrl();
            Bundle args = new Bundle();
            MultipartEntity entity = new MultipartEntity();
            try {
                entity.addPart("creator_puid", new StringBody(operationItem.getCreatorPuid(),
                        Charset.forName("utf-8")));
                entity.addPart("puids", new StringBody(puids, Charset.forName("utf-8")));
                entity.addPart("bbsid", new StringBody(operationItem.getBbsId(), Charset
                        .forName("utf-8")));
                entity.addPart("name", new StringBody(operationItem.getActiveName(), Charset
                        .forName("utf-8")));
                entity.addPart("puid", new StringBody(currentUser.getPuid(), Charset
                        .forName("utf-8")));
            } catch (UnsupportedEncodingException e) {
                // On an encoding error the request still goes out, carrying only the parts added
                // before the failure.
                e.printStackTrace();
            }
            args.putString("apiUrl", url);
            loadingView.setVisibility(View.VISIBLE);
            // The entity rides in the callbacks object because the loader args carry only the URL;
            // onCreateLoader passes it to the DataLoader.
            OperationLoaderCallbacks courseInfoLoaderCallbacks = new OperationLoaderCallbacks(entity);
            getSupportLoaderManager().initLoader(LOADER_CREATE_GROUP, args,
                    courseInfoLoaderCallbacks);
        }
    }

    /**
     * Creates a new group chat: owner is the item's creator puid, puids is the comma list, utype
     * is fixed at "2" and groupname is the item's active name.
     */
    private void createChatGroup() {
        String puids = buildPuidList();

        if (!StringUtils.isEmpty(puids)) {
            getSupportLoaderManager().destroyLoader(LOADER_CREATE_CHAT_GROUP);
            String url = ApiUrls.getCreateChatGroupUrl();
            Bundle args = new Bundle();
            MultipartEntity entity = new MultipartEntity();
            try {
                entity.addPart("owner", new StringBody(operationItem.getCreatorPuid(), Charset.forName("utf-8")));
                entity.addPart("puids", new StringBody(puids, Charset.forName("utf-8")));
                entity.addPart("utype", new StringBody("2", Charset.forName("utf-8")));
                entity.addPart("groupname", new StringBody(
                        operationItem.getActiveName(), Charset.forName("utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            args.putString("apiUrl", url);
            loadingView.setVisibility(View.VISIBLE);
            OperationLoaderCallbacks courseInfoLoaderCallbacks = new OperationLoaderCallbacks(entity);
            getSupportLoaderManager().initLoader(LOADER_CREATE_CHAT_GROUP, args,
                    courseInfoLoaderCallbacks);
        }
    }

    /**
     * Adds the members to the existing chat chatGroupId. Here the comma list is wrapped in
     * brackets, so "11,22" is sent as "[11,22]", and from is fixed to "client".
     */
    private void addMembersToChatGroup(String chatGroupId) {
        String puids = buildPuidList();

        if (!StringUtils.isEmpty(puids)) {
            getSupportLoaderManager().destroyLoader(LOADER_ADD_MEMBERS);
            String url = ApiUrls.getAddChatGroupMembersUrl();
            Bundle args = new Bundle();
            MultipartEntity entity = new MultipartEntity();
            try {
                entity.addPart("chatgroupid", new StringBody(chatGroupId, Charset.forName("utf-8")));
                entity.addPart("from", new StringBody("client", Charset.forName("utf-8")));
                entity.addPart("puids", new StringBody("[" + puids + "]", Charset.forName("utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            args.putString("apiUrl", url);
            loadingView.setVisibility(View.VISIBLE);
            OperationLoaderCallbacks callbacks = new OperationLoaderCallbacks(entity);
            getSupportLoaderManager().initLoader(LOADER_ADD_MEMBERS, args, callbacks);
        }
    }

    /**
     * On status 1 the raw JSON's msg object gives the new chat's groupid, so
     * {"msg":{"groupid":"g1"}} yields g1. The ID is stored on the item, the msg object is saved
     * into resultExtras and the chat is opened. Either way the activity then ends, returning
     * RESULT_OK with resultExtras.
     */
    private void onChatGroupCreated(int loaderId, Result result) {
        if (result.getStatus() == 1) {
            String rd = result.getRawData();
            JSONObject obj = null;

            try {
                obj = new JSONObject(rd);
                obj = obj.optJSONObject("msg");
                String groupId = obj.optString("groupid");
                operationItem.setGroupChatId(groupId);
                resultExtras.putString("msg", obj.toString());
                openChat(groupId);
                ToastUtil.showToast(this, "创建成功!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }

        finishWithResult(loaderId);
    }

    @Override
    public void onBackPressed() {
        // Back is acted on only for opt 0, which returns RESULT_OK with resultExtras. With opt 1
        // or 2 a back press does nothing, and the activity ends through the dialogs or the request
        // results.
        if (operationItem.getOpt() == 0) {
            Intent data = new Intent();
            data.putExtras(resultExtras);
            setResult(Activity.RESULT_OK, data);
            super.onBackPressed();
        }
    }

    /**
     * Reads the raw JSON's result code: 1 or 2 count as success and open the chat stored on the
     * item, 0 shows errorMsg, and any other value shows msg. A missing result key reads as 0. If
     * the raw data cannot be parsed, the Result's own message is shown instead.
     */
    private void onAddMembersResult(int loaderId, Result result) {
        try {
            JSONObject obj = new JSONObject(result.getRawData());
            String errorMsg = obj.optString("errorMsg");
            String msg = obj.optString("msg");
            int resultCode = obj.optInt("result");

            if (resultCode == 1 || resultCode == 2) {
                ToastUtil.showToast(this, "创建成功!");
                openChat(operationItem.getGroupChatId());
            } else if (resultCode == 0) {
                ToastUtil.showToast(this, errorMsg);
            } else {
                ToastUtil.showToast(this, msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, result.getMessage());
        }

        finishWithResult(loaderId);
    }

    /**
     * The argument is a chat group ID, passed to the chat screen under the imGroupName extra.
     */
    private void openChat(String groupName) {
        Intent intent = new Intent(this, ChattingActivity.class);
        intent.putExtra("imGroupName", groupName);
        startActivity(intent);
    }

    /**
     * On status 1 the Group parsed in the background is handed to GroupHelper. The server's
     * message is shown whether or not creation succeeded, and the activity ends without setting a
     * result here.
     */
    private void onGroupCreated(int loaderId, Result result) {
        if (result.getStatus() == 1) {
            Group group = (Group) result.getData();
            GroupHelper.handleNewGroup(this, group);
        }
        ToastUtil.showToast(this, result.getMessage());
        finishWithResult(loaderId);
    }

    /**
     * 按加载器ID结束页面，创建群聊后带回结果；-1 表示没有对应的加载器
     */
    private void finishWithResult(int loaderId) {
        // Only chat creation returns RESULT_OK with resultExtras. Every other ID, including -1,
        // just finishes, leaving whatever result was set before.
        if (loaderId == LOADER_CREATE_CHAT_GROUP) {
            Intent data = new Intent();
            data.putExtras(resultExtras);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (loaderId == LOADER_CREATE_GROUP) {
            finish();
        } else if (loaderId == LOADER_ADD_MEMBERS) {
            finish();
        } else {
            finish();
        }
    }

    /**
     * Stores the fetched members, then continues according to the mode chosen when the load began.
     */
    private void onMemberListLoaded(Result result, int targetKind, int confiMode) {
        if (result.getStatus() == 1) {
            ListData<OneKeyOptCreateGroupItem> data = (ListData<OneKeyOptCreateGroupItem>) result
                    .getData();
            List<OneKeyOptCreateGroupItem> items = data.getList();

            // Clearing first means a fetched list replaces, rather than extends, the members
            // already held, such as those seeded by initData.
            memberItems.clear();
            memberItems.addAll(items);

            // In direct mode a group goes straight to createGroup. A chat goes back through
            // startChatCreation, so it can choose between creating a chat and adding to an
            // existing one.
            if (confiMode == MODE_DIRECT) {
                switch (targetKind) {
                    case KIND_GROUP:
                        createGroup();
                        break;
                    case KIND_CHAT:
                        startChatCreation();
                        break;
                }
            } else if (confiMode == 1) {
                switch (targetKind) {
                    case KIND_GROUP:
                        showCreateGroupDialog();
                        break;
                    case KIND_CHAT:
                        showCreateChatDialog();
                        break;
                }
            }
        } else {
            // A failed member fetch leaves nothing to do, so the message is shown and the activity
            // ends.
            ToastUtil.showToast(this, result.getMessage());
            finishWithResult(-1);
        }
    }

    /**
     * Opens the screen for a result with args as its extras. These must hold the
     * "oneKeyOperationItem" parcelable, or onCreate finishes at once. The entry animation is
     * suppressed.
     */
    public static void start(Activity context, Bundle args, int requestCode) {
        Intent intent = new Intent(context, OneKeyOperationActivity.class);
        intent.putExtras(args);
        context.startActivityForResult(intent, requestCode);

        if (context instanceof Activity) {
            context.overridePendingTransition(0, 0);
        }
    }

    /**
     * 成员列表加载及创建小组、群聊操作的Loader Callback
     */
    private class OperationLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        /**
         * Set only for member-list loads, where they are handed on to onMemberListLoaded.
         */
        private int targetKind;
        private int confirmMode;
        /**
         * Request body for the three creation loaders; null for member-list loads.
         */
        private MultipartEntity entity;

        public OperationLoaderCallbacks(int targetKind, int confirmMode) {
            super();
            this.targetKind = targetKind;
            this.confirmMode = confirmMode;
        }

        public OperationLoaderCallbacks() {
            super();
        }

        public OperationLoaderCallbacks(MultipartEntity entity) {
            super();
            this.entity = entity;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = null;

            if (id == LOADER_MEMBER_LIST) {
                loader = new DataLoader(OneKeyOperationActivity.this, args);
                loader.setOnCompleteListener(completeListener);
            } else if (id == LOADER_CREATE_GROUP || id == LOADER_CREATE_CHAT_GROUP
                    || id == LOADER_ADD_MEMBERS) {
                loader = new DataLoader(OneKeyOperationActivity.this, args, entity);
                loader.setOnCompleteListener(completeListener);
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            onLoaderResult(loader, data);
        }

        /**
         * Destroying the finished loader keeps the same result from being delivered again and lets
         * the next request with this ID build a new loader.
         */
        public void onLoaderResult(Loader<Result> loader, Result result) {
            loadingView.setVisibility(View.GONE);
            int id = loader.getId();
            getSupportLoaderManager().destroyLoader(id);

            if (id == LOADER_MEMBER_LIST) {
                onMemberListLoaded(result, targetKind, confirmMode);
            } else if (id == LOADER_CREATE_GROUP) {
                onGroupCreated(id, result);
            } else if (id == LOADER_CREATE_CHAT_GROUP) {
                onChatGroupCreated(id, result);
            } else if (id == LOADER_ADD_MEMBERS) {
                onAddMembersResult(id, result);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * 在后台按加载器ID解析返回的数据
     */
    private DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            // Fills result before onLoadFinished sees it. The member list becomes a ListData of
            // items and group creation a Group. The two chat requests get only their status
            // parsed; their raw data is read later in the handlers.
            if (id == LOADER_MEMBER_LIST) {
                DataParser.parseList(context, result, OneKeyOptCreateGroupItem.class);
            } else if (id == LOADER_CREATE_GROUP) {
                DataParser.parseObject(context, result, Group.class);
            } else if (id == LOADER_CREATE_CHAT_GROUP || id == LOADER_ADD_MEMBERS) {
                DataParser.parseResultStatus(context, result);
            }
        }
    };

    /**
     * Routes the title bar's back button through onBackPressed, so it obeys the opt 0 rule, and
     * sends the two tiles to their confirmation dialogs.
     */
    class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.rlCreateGroup) {
                OneKeyOperationActivity.this.showCreateGroupDialog();
            } else if (id == R.id.rlCreateWeChat) {
                OneKeyOperationActivity.this.showCreateChatDialog();
            }
        }
    }
}
