/*
 * Finds a face-to-face group from a code the user types digit by digit on an on-screen keypad,
 * sent together with the device location. A search starts only once both the code and a location
 * fix are in hand, so whichever arrives last triggers it. On success the group's members appear in
 * a grid and are fetched again every three seconds through a handler, until the user joins or the
 * screen is destroyed. Joining stops the polling; a successful join saves a placeholder message
 * for the group, opens its chat screen and closes this one.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.util.MessageFactory;
import com.elnoren.mobile.chat.widget.FaceToFaceInputView;
import com.elnoren.mobile.chat.widget.TitleBarView;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.notify.widget.KeyboardView;
import com.elnoren.mobile.sign.location.LocationHelper;
import com.fanzhou.task.AsyncTaskListener;
import com.fanzhou.task.DataLoadTask;
import com.fanzhou.to.TMsg;
import com.android.common.utils.CommonUtils;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;
import com.hyphenate.chat.EMMessage;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class FaceToFaceCreateGroupActivity extends BaseActivity2 {
    /**
     * Message id for the three-second member poll; every call below that schedules or cancels the
     * poll uses it.
     */
    private static final int MSG_REFRESH_MEMBERS = 1;
    private static Executor executor = ExecutorProvider.getExecutor();
    private TitleBarView titleBar;
    private FaceToFaceInputView inputView;
    private TextView descView;
    private TextView labelView;
    private TextView joinLabelView;
    private TextView joinGroupView;
    private KeyboardView keyboardView;
    /**
     * Member list behind the adapter; it is refilled in place, so the adapter created in showGroup
     * keeps seeing the same list.
     */
    private List<ContactPersonInfo> members = new ArrayList<>();
    private ContactMemberAdapter memberAdapter;
    /**
     * Latest location fix, null until the first one arrives; searchGroups waits on it, and
     * onRestart restarts location only while it is still null.
     */
    private BDLocation location;
    /**
     * Set when beginSearch runs and cleared only when a search fails; searchGroups does nothing
     * while it is false, and it stays true after a successful search.
     */
    private boolean isSearching = false;
    private SwipeMenuRecyclerView memberList;
    /**
     * Group found by the search; the join and member requests use its id, and updateGroupInfo
     * overwrites its key, type and creator name with fresh values.
     */
    private ContactCode currentGroup;
    private View loadingView;
    private View notFoundLocationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_to_face_create_group);
        initViews();
        titleBar.leftButton.setVisibility(View.VISIBLE);
        titleBar.titleView.setText(getString(R.string.face_to_face_create_group));

        keyboardView.setOnInputChanged(new KeyboardView.OnInputChangedListener() {
            @Override
            public void onInput(String content) {
                // The search starts only when appendDigit returns true; otherwise the digit just
                // goes into the input.
                if (inputView.appendDigit(content)) {
                    beginSearch();
                }
            }

            @Override
            public void onDelete() {
                inputView.deleteDigit();
            }
        });
        startLocation();
    }

    private void initViews() {
        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        inputView = (FaceToFaceInputView) findViewById(R.id.vInput);
        descView = (TextView) findViewById(R.id.tvDesc);
        labelView = (TextView) findViewById(R.id.tvLable);
        memberList = (SwipeMenuRecyclerView) findViewById(R.id.rv_main);
        joinLabelView = (TextView) findViewById(R.id.tvJoinLable);
        joinGroupView = (TextView) findViewById(R.id.tvJoinGroup);
        keyboardView = (KeyboardView) findViewById(R.id.vKeyboard);
        loadingView = findViewById(R.id.vLoadding);
        notFoundLocationView = findViewById(R.id.vNotFoundLocation);

    }

    private void beginSearch() {
        // The keypad and hint are hidden while searching and come back only if the search fails.
        keyboardView.setVisibility(View.GONE);
        descView.setVisibility(View.GONE);
        isSearching = true;
        loadingView.setVisibility(View.VISIBLE);
        searchGroups();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Location updates stop whenever the screen leaves view.
        LocationHelper.getInstance(getApplicationContext()).stop();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Location is restarted on return only if no fix was ever received; a fix that is already
        // known is reused.
        if (null == location) {
            startLocation();
        }
    }

    private void refreshAdapter() {
        memberAdapter.notifyDataSetChanged();
    }

    private void startLocation() {
        LocationHelper.getInstance(getApplicationContext()).setLocationCallback(new LocationHelper.LocationCallback() {
            @Override
            public void onLocation(BDLocation lct) {
                // Each fix replaces the stored location and retries the search, which goes ahead
                // only if a code is already waiting.
                if (!CommonUtils.isActivityFinishing(FaceToFaceCreateGroupActivity.this)) {
                    notFoundLocationView.setVisibility(View.GONE);
                    location = lct;
                    searchGroups();
                }
            }

            @Override
            public void onLocationFailed(BDLocation lct) {
                notFoundLocationView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldRetry() {
                // Answers true to the helper after a failed fix; if a fix arrives later,
                // onLocation hides the not-found view again.
                return true;
            }
        });
        LocationHelper.getInstance(getApplicationContext()).start();
    }

    // runs once both the code has been entered and the location is known
    private void searchGroups() {
        if (!isSearching || null == location) {
            return;
        }
        // The entered code and both coordinates go into a single request, and both coordinates
        // come from the same fix.
        String url = ApiUrls.getFaceToFaceCodeUrl(this,
                inputView.getInputText(),
                location.getLatitude(),
                location.getLongitude());
        DataLoadTask<ContactCode> task = new DataLoadTask<>(this, url, ContactCode.class, new AsyncTaskListener() {
            @Override
            public void onPostExecute(Object o) {
                if (CommonUtils.isActivityFinishing(FaceToFaceCreateGroupActivity.this)) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                TMsg result = (TMsg) o;
                if (result.getResult() == 1) {
                    // Only a successful result hides into the group view. On failure the keyboard
                    // is shown again so the code can be entered again.
                    showGroup((ContactCode) result.getMsg());
                } else {
                    // Clearing the flag means a later location fix will not resend the code that
                    // failed.
                    isSearching = false;
                    keyboardView.setVisibility(View.VISIBLE);
                    descView.setVisibility(View.VISIBLE);
                    if (!StringUtils.isEmpty(result.getErrorMsg())) {
                        ToastUtil.showToast(FaceToFaceCreateGroupActivity.this, result.getErrorMsg());
                    }
                }
            }
        });
        task.executeOnExecutor(executor);
    }

    private void showGroup(ContactCode group) {
        currentGroup = group;
        labelView.setVisibility(View.VISIBLE);
        joinLabelView.setVisibility(View.VISIBLE);
        joinGroupView.setVisibility(View.VISIBLE);
        // Members are laid out five per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        memberList.setLayoutManager(layoutManager);
        memberAdapter = new ContactMemberAdapter(this, members);
        memberList.setAdapter(memberAdapter);
        // On this first call currentGroup is the same object as group, so the copy only fills the
        // member list.
        updateGroupInfo(group);
        joinGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinGroup();
            }
        });
        // The first member poll runs three seconds after the group appears, and each refresh then
        // schedules the next.
        refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_MEMBERS, 3000L);
    }

    private void refreshMembers() {
        // Page 1 with a page size of 9999, so the whole member list comes back in one request.
        String url = ApiUrls.getFaceToFaceMembersUrl(currentGroup.getId(), 1, 9999);
        DataLoadTask<ContactCode> task = new DataLoadTask<>(this, url, ContactCode.class, new AsyncTaskListener() {
            @Override
            public void onPostExecute(Object o) {
                if (CommonUtils.isActivityFinishing(FaceToFaceCreateGroupActivity.this)) {
                    return;
                }
                TMsg result = (TMsg) o;
                if (result.getResult() == 1) {
                    updateGroupInfo((ContactCode) result.getMsg());
                } else if (!StringUtils.isEmpty(result.getErrorMsg())) {
                    ToastUtil.showToast(FaceToFaceCreateGroupActivity.this, result.getErrorMsg());
                }
                // The next poll is scheduled after every refresh, successful or not.
                refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_MEMBERS, 3000L);
            }
        });
        task.executeOnExecutor(executor);
    }

    private void updateGroupInfo(ContactCode result) {
        // A null result leaves everything as it was; the group id is never overwritten, so later
        // requests keep using the id from the search.
        if (null != result) {
            currentGroup.setDataKey(result.getDataKey());
            currentGroup.setDatatype(result.getDatatype());
            currentGroup.setImCreatorName(result.getImCreatorName());
            ArrayList<ContactPersonInfo> datas = result.getUserList();
            // A reply with no user list keeps the current members instead of emptying the grid.
            if (null != datas) {
                members.clear();
                members.addAll(datas);
                memberAdapter.notifyDataSetChanged();
            }
        }
    }

    private void joinGroup() {
        // Cancels a queued poll so no new member refresh starts while the join runs; a refresh
        // request already sent still completes and schedules its own next poll.
        refreshHandler.removeMessages(MSG_REFRESH_MEMBERS);
        String url = ApiUrls.getJoinFaceToFaceGroupUrl(currentGroup.getId(),
                currentGroup.getDatatype() + "",
                currentGroup.getDataKey());
        DataLoadTask<ContactCode> task = new DataLoadTask<>(this, url, ContactCode.class, new AsyncTaskListener() {
            @Override
            public void onPostExecute(Object o) {
                if (CommonUtils.isActivityFinishing(FaceToFaceCreateGroupActivity.this)) {
                    return;
                }
                TMsg result = (TMsg) o;
                if (result.getResult() == 1) {
                    enterChat(((ContactCode) result.getMsg()).getDataKey());
                } else {
                    // After a failed join, polling resumes, so the member grid keeps updating and
                    // the user can tap join again.
                    refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_MEMBERS, 3000L);
                    if (!StringUtils.isEmpty(result.getErrorMsg())) {
                        ToastUtil.showToast(FaceToFaceCreateGroupActivity.this, result.getErrorMsg());
                    }
                }
            }
        });
        task.executeOnExecutor(executor);
    }

    private void enterChat(String groupName) {
        // Falls back to the key from the search or the last refresh when the join reply has none;
        // with neither, nothing happens and the screen stays open.
        if (StringUtils.isEmpty(groupName)) {
            groupName = currentGroup.getDataKey();
        }
        if (StringUtils.isEmpty(groupName)) {
            return;
        }
        // A placeholder message, addressed from the current user to the group, is saved before the
        // chat screen is opened.
        EMMessage tmpMessage = MessageFactory.createPlaceholder();
        tmpMessage.setFrom(ApiUrls.getUid(this));
        tmpMessage.setTo(groupName);
        ChatManager.saveMessage(tmpMessage);
        Intent intent = new Intent(FaceToFaceCreateGroupActivity.this, ChattingActivity.class);
        intent.putExtra("imGroupName", groupName);
        startActivity(intent);
        // The caller receives RESULT_OK, and this screen closes behind the chat.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued poll so refreshMembers does not run after the screen is gone; replies
        // that still arrive are caught by the finishing checks.
        refreshHandler.removeMessages(MSG_REFRESH_MEMBERS);
    }

    /**
     * Built during activity construction on the main thread and bound to its looper, so
     * refreshMembers runs on that thread and can touch views.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_MEMBERS:
                    refreshMembers();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Server payload for a face-to-face group; the search, member and join replies are all parsed
     * into this type.
     */
    private static class ContactCode implements Parcelable {
        private String id;
        private String code;
        private String dataKey;
        private int datatype;
        private String imCreatorName;
        private int userCount;
        private ArrayList<ContactPersonInfo> userList;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getDataKey() {
            return dataKey;
        }

        public void setDataKey(String dataKey) {
            this.dataKey = dataKey;
        }

        public int getDatatype() {
            return datatype;
        }

        public void setDatatype(int datatype) {
            this.datatype = datatype;
        }

        public String getImCreatorName() {
            return imCreatorName;
        }

        public void setImCreatorName(String imCreatorName) {
            this.imCreatorName = imCreatorName;
        }

        public int getUserCount() {
            return userCount;
        }

        public void setUserCount(int userCount) {
            this.userCount = userCount;
        }

        public ArrayList<ContactPersonInfo> getUserList() {
            return userList;
        }

        public void setUserList(ArrayList<ContactPersonInfo> userList) {
            this.userList = userList;
        }

        public ContactCode() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.code);
            dest.writeString(this.dataKey);
            dest.writeInt(this.datatype);
            dest.writeString(this.imCreatorName);
            dest.writeInt(this.userCount);
            // The write order here must match the reading constructor exactly; the user list is
            // written as a typed list of ContactPersonInfo.
            dest.writeTypedList(this.userList);
        }

        /**
         * Reads the fields in the same order writeToParcel wrote them; reordering either side
         * would assign values to the wrong fields.
         */
        protected ContactCode(Parcel in) {
            this.id = in.readString();
            this.code = in.readString();
            this.dataKey = in.readString();
            this.datatype = in.readInt();
            this.imCreatorName = in.readString();
            this.userCount = in.readInt();
            this.userList = in.createTypedArrayList(ContactPersonInfo.CREATOR);
        }

        public static final Parcelable.Creator<ContactCode> CREATOR = new Parcelable.Creator<ContactCode>() {
            @Override
            public ContactCode createFromParcel(Parcel source) {
                return new ContactCode(source);
            }

            @Override
            public ContactCode[] newArray(int size) {
                return new ContactCode[size];
            }
        };
    }
}
