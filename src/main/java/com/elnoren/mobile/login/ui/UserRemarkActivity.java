/*
 * Lets the user edit the remark for one contact and choose which of their contact groups that
 * contact belongs to, then sends the edit to the server and mirrors it in the local store. Startup
 * reads the contact from the intent, syncs the groups and fills originalGroups, and copies it into
 * selectedGroups. The two label views' listeners then change selectedGroups and newGroups, and
 * updateSaveButton enables saving only while something differs from the starting state. Saving
 * runs submit, then buildParams on a worker thread, then a loader request, then onLoadResult, then
 * saveChanges on another worker. That last step reuses the addedIds and deletedIds lists that
 * buildParams filled.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.PersonGroup;
import com.elnoren.mobile.contacts.ContactGroupManager;
import com.elnoren.mobile.contacts.db.RemarkManager;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.util.StringUtils;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.task.TaskCallback;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserRemarkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Enforced by the input filter on the remark field, so typed or pasted text is cut off at 50
     * characters.
     */
    private static final int MAX_REMARK_LENGTH = 50;
    /**
     * Fixed id for the single save loader; requestSave and onLoadResult both destroy it by this id
     * so each save starts a fresh loader.
     */
    private static final int LOADER_ID = 65521;

    private Button backButton;
    private Button saveButton;
    private EditText remarkEdit;
    private ImageView clearButton;
    private View waitView;
    private LabelView selectedLabelView;
    private LabelView totalLabelView;
    private View remarkLabelView;
    private View remarkLayout;
    private TextView titleView;

    /**
     * Remark the contact had on entry; the current text is compared with it to decide whether the
     * alias changed.
     */
    private String friendMark = "";

    private Activity activity;
    private LoaderManager loaderManager;
    /**
     * Groups the contact was in after the sync. It is the baseline that both hasChanges and
     * buildParams diff against.
     */
    private List<PersonGroup> originalGroups = null;
    /**
     * Current selection shown in the top label view; may hold placeholder groups with id -50 for
     * names not yet created on the server.
     */
    private ArrayList<PersonGroup> selectedGroups = null;
    /**
     * Every known group from the sync cache; indexes passed by the bottom label view refer to
     * positions in this list.
     */
    private List<PersonGroup> allGroups;
    /**
     * Only the placeholder (-50) groups the user typed in, kept so their names can be sent as new
     * groups.
     */
    private List<PersonGroup> newGroups;
    private ContactGroupManager groupManager;
    private Handler handler = new Handler();
    private UserProfile userProfile;
    private boolean isMyAttention;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark_group_edit);
        activity = this;
        loaderManager = getSupportLoaderManager();
        groupManager = ContactGroupManager.getInstance(activity);
        initViews();
    }

    private void initViews() {
        // Everything about the contact comes from the "args" bundle; if it is missing, userProfile
        // stays null and friendMark stays empty.
        Bundle bundle = getIntent().getBundleExtra("args");
        if (bundle != null) {
            userProfile = (UserProfile) bundle.getSerializable("userInfo");
            friendMark = bundle.getString("friendMark", "");
            isMyAttention = bundle.getBoolean("isMyAttent");
        }
        backButton = findViewById(R.id.btnLeft);
        titleView = findViewById(R.id.tvTitle);
        saveButton = findViewById(R.id.btnRight);
        remarkEdit = findViewById(R.id.editRemark);
        // Caps the remark at MAX_REMARK_LENGTH characters at input time rather than validating on
        // save.
        remarkEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_REMARK_LENGTH)});
        clearButton = findViewById(R.id.iv_delete);
        waitView = findViewById(R.id.pbWait);
        selectedLabelView = findViewById(R.id.lvSelectedLabel);
        totalLabelView = findViewById(R.id.lvTotalLabel);
        remarkLabelView = findViewById(R.id.tvRemakeLabel);
        remarkLayout = findViewById(R.id.rlSetRemark);
        // Only the isMyAttent case shows the remark row; otherwise the screen edits groups only
        // and its remark field stays hidden.
        if (isMyAttention) {
            titleView.setText(R.string.make_group_default);
        } else {
            remarkLabelView.setVisibility(View.GONE);
            remarkLayout.setVisibility(View.GONE);
            titleView.setText(R.string.make_group_title);
        }
        saveButton.setText(R.string.commen_Save);
        saveButton.setVisibility(View.VISIBLE);
        remarkEdit.setHint("请输入备注");
        remarkEdit.setText(friendMark);
        // Puts the cursor after the existing remark so typing appends to it.
        remarkEdit.setSelection(friendMark.length());
        initLabels();
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated on every edit so the save button follows whether the text now
                // differs from friendMark.
                updateSaveButton();
                if (s.toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        remarkEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button is shown only when the field has focus and holds text, so
                // leaving the field hides it even if text remains.
                int length = remarkEdit.getText().toString().length();
                if (hasFocus && length > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        // Sets the initial disabled state before any edit, since nothing differs yet.
        updateSaveButton();
    }

    private void initLabels() {
        // Lists are created before the listeners are attached and the first refresh runs, so those
        // never see null.
        newGroups = new ArrayList<>();
        originalGroups = new ArrayList<>();
        selectedGroups = new ArrayList<>();

        selectedLabelView.setItemOperateListener(selectedOperateListener);
        totalLabelView.setItemOperateListener(totalOperateListener);

        // The first refresh shows an empty selection; loadGroups fills it once the sync finishes.
        refreshSelectedLabels();
        loadGroups();
    }

    private void loadGroups() {
        // Runs after the group sync completes. It requires userProfile to be set, since it is
        // dereferenced here without a check.
        groupManager.syncGroups(new TaskCallback() {
            @Override
            public void onPostExecute(Object o) {
                allGroups = ContactGroupManager.getCachedGroups();
                // the sync stored who is in each group: the contact's groups are read now
                List<PersonGroup> list = null;
                // The uid is preferred; the puid is used only when the uid is empty, and with
                // neither the contact starts in no groups.
                if (!StringUtils.isEmpty(userProfile.getUid())) {
                    list = groupManager.getGroupsByUid(userProfile.getUid());
                } else {
                    if (!StringUtils.isEmpty(userProfile.getPuid())) {
                        list = groupManager.getGroupsByPuid(userProfile.getPuid());
                    }
                }
                if (list != null && !list.isEmpty()) {
                    originalGroups.addAll(list);
                }
                // The selection starts as a copy of the baseline, so with no edits hasChanges
                // stays false.
                selectedGroups.addAll(originalGroups);
                refreshSelectedLabels();
                refreshTotalLabels();
            }
        });
    }

    private LabelView.OnItemOperateListener selectedOperateListener = new LabelView.OnItemOperateListener() {
        @Override
        public void onItemClick(int index) {

        }

        // Typed names become placeholder groups with id -50; they go both to the selection and to
        // newGroups so buildParams can send their names.
        @Override
        public void onItemAdd(String text) {
            PersonGroup newGroup = new PersonGroup();
            newGroup.setId(-50);
            newGroup.setName(text);
            newGroups.add(newGroup);
            selectedGroups.add(newGroup);
            refreshSelectedLabels();
            updateSaveButton();
        }

        @Override
        public void onItemDelete() {
            if (selectedGroups == null || selectedGroups.isEmpty()) {
                return;
            }
            // Always removes the last selected label. For example, if the selection is [Friends,
            // NewA] and NewA is a placeholder, NewA is removed and so is the first newGroups entry
            // with that name.
            PersonGroup deletedGroup = selectedGroups.remove(selectedGroups.size() - 1);
            if (StringUtils.isEqual("" + deletedGroup.getId(), "-50")) {
                for (PersonGroup group : newGroups) {
                    if (StringUtils.isEqual(group.getName(), deletedGroup.getName())) {
                        newGroups.remove(group);
                        break;
                    }
                }
            } else {
                // An existing group was removed, so the full list is redrawn to show it unselected
                // again.
                refreshTotalLabels();
            }
            refreshSelectedLabels();
            updateSaveButton();
        }

        @Override
        public void onEditTextChanged(String text) {
            updateSaveButton();
        }

        @Override
        public boolean isItemSelected(int index) {
            // Every label in this view is a selected group by definition.
            return true;
        }
    };

    private LabelView.OnItemOperateListener totalOperateListener = new LabelView.OnItemOperateListener() {
        @Override
        public void onItemClick(int index) {
            // Clicks that arrive before the sync has loaded any groups are ignored.
            if (allGroups == null || allGroups.isEmpty()) {
                return;
            }
            PersonGroup totalGroup = allGroups.get(index);
            PersonGroup personGroup = null;
            // Toggles the clicked group by id, skipping placeholders so a -50 entry is never
            // matched. For example, with ids [3,7] listed and 3 selected, clicking index 1 adds 7
            // and clicking index 0 removes 3.
            for (PersonGroup group : selectedGroups) {
                if (StringUtils.isEqual("" + group.getId(), "-50")) {
                    continue;
                }
                if (StringUtils.isEqual("" + totalGroup.getId(), "" + group.getId())) {
                    personGroup = group;
                    break;
                }
            }
            if (personGroup != null) {
                selectedGroups.remove(personGroup);
            } else {
                selectedGroups.add(totalGroup);
            }
            refreshSelectedLabels();
            refreshTotalLabels();
            updateSaveButton();
        }

        @Override
        public void onItemAdd(String text) {

        }

        @Override
        public void onItemDelete() {

        }

        @Override
        public boolean isItemSelected(int index) {
            // Decides whether the bottom view draws a group as selected, by id match against the
            // current selection.
            if (allGroups == null || allGroups.isEmpty()) {
                return false;
            }

            PersonGroup totalGroup = allGroups.get(index);
            for (PersonGroup group : selectedGroups) {
                if (group.getId() == totalGroup.getId()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onEditTextChanged(String text) {

        }
    };

    private void refreshSelectedLabels() {
        // Redraws from the shared list, so every change to selectedGroups must be followed by this
        // call.
        selectedLabelView.setLabels(selectedGroups, true);
    }

    private void refreshTotalLabels() {
        // Skipped until the sync has produced groups.
        if (allGroups == null || allGroups.isEmpty()) {
            return;
        }
        totalLabelView.setLabels(allGroups, false);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            hideSoftInput();
            activity.finish();
        } else if (v == saveButton) {
            hideSoftInput();
            submit();
        } else if (v == clearButton) {
            // Setting empty text fires the watcher, which hides the clear button and re-evaluates
            // the save button.
            remarkEdit.setText("");
        }
    }

    private void requestSave(ArrayList<NameValuePair> params) {
        // initLoader reuses an existing loader with the same id and ignores the new bundle, so any
        // earlier one is destroyed first to make this request use the new parameters.
        loaderManager.destroyLoader(LOADER_ID);
        waitView.setVisibility(View.VISIBLE);
        // Blocks a second submit while this request is in flight; onLoadResult makes it clickable
        // again whatever the outcome.
        saveButton.setClickable(false);

        String url = ApiUrls.getEditRemarkGroupUrl();
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        bundle.putSerializable("parameters", params);
        loaderManager.initLoader(LOADER_ID, bundle, new RemarkLoaderCallbacks());
    }

    private class RemarkLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The loader reads the URL and parameter list from the bundle built in requestSave.
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(Context context, int id, Result data) {
                    // Parsing is done off the main thread, which leaves a ListData of PersonGroup
                    // entries for onLoadResult to read.
                    DataParser.parseList(activity, data, PersonGroup.class);
                }
            });
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            onLoadResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

        public void onLoadResult(Loader<Result> loader, Result data) {
            // Destroyed right away so a later requestSave or a configuration change does not
            // deliver this result again.
            loaderManager.destroyLoader(LOADER_ID);
            waitView.setVisibility(View.GONE);

            String message = data.getMessage();
            List<PersonGroup> list = null;
            // Status 1 is success. The server message is preferred, and a default success or
            // failure text is used only when the message is empty.
            if (data.getStatus() == 1) {
                if (StringUtils.isEmpty(message)) {
                    message = "设置成功";
                }
                ListData list_data = (ListData) data.getData();
                if (list_data != null) {
                    list = list_data.getList();
                }
                // The local update runs only on success; on failure nothing local changes and the
                // user can save again.
                saveChanges(list);
            } else if (StringUtils.isEmpty(message)) {
                message = "设置失败";
            }
            saveButton.setClickable(true);
            ToastUtil.showToast(activity, message);
        }
    }

    private void submit() {
        // Parameters are built on a worker thread, and the request is started back on the main
        // thread because the loader and views must be used there.
        Thread thread = new Thread() {
            @Override
            public void run() {
                final ArrayList<NameValuePair> params = buildParams();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the request if the screen was closed while the parameters were
                        // being built.
                        if (!activity.isFinishing()) {
                            requestSave(params);
                        }
                    }
                });
            }
        };
        thread.start();
    }

    private ArrayList<NameValuePair> buildParams() {
        String remark = remarkEdit.getText().toString();
        // The alias is sent only when it differs from the remark on entry, so an unchanged remark
        // leaves the server value alone.
        boolean isAliasChanged = !StringUtils.isEqual(remark, friendMark);

        ArrayList<NameValuePair> params = new ArrayList<>();
        UserInfo userInfo = LoginManager.getInstance(activity).getUserInfo();
        // The signed-in user is identified by tid when an id exists and by puid otherwise; the
        // target contact likewise by tofollowTid or tofollowPuid.
        if (StringUtils.isEmpty(userInfo.getId())) {
            params.add(new BasicNameValuePair("puid", userInfo.getPuid()));
        } else {
            params.add(new BasicNameValuePair("tid", userInfo.getId()));
        }
        if (StringUtils.isEmpty(userProfile.getUid())) {
            params.add(new BasicNameValuePair("tofollowPuid", userProfile.getPuid()));
        } else {
            params.add(new BasicNameValuePair("tofollowTid", userProfile.getUid()));
        }

        if (isAliasChanged) {
            params.add(new BasicNameValuePair("alias", remark));
        }

        // 新分组
        String newGroupName = selectedLabelView.getEditTextVal();
        // Text still in the label input counts as one more new group, so the user does not have to
        // confirm it first; it is sent with this request only, so a retry names it once again.
        List<PersonGroup> sentGroups = new ArrayList<>(newGroups);
        if (!StringUtils.isEmpty(newGroupName)) {
            PersonGroup newGroup = new PersonGroup();
            newGroup.setId(-50);
            newGroup.setName(newGroupName);
            sentGroups.add(newGroup);
        }
        if (!sentGroups.isEmpty()) {
            int len = sentGroups.size();
            String[] names = new String[len];
            for (int i = 0; i < len; i++) {
                names[i] = sentGroups.get(i).getName();
            }
            // Names are sent as a JSON string array, for example ["Work","Family"], for the server
            // to create as groups.
            String gnames = toJson(names);
            params.add(new BasicNameValuePair("gnames", gnames));
        }

        // Refilled on each build because saveChanges later reads these lists to update the local
        // store.
        addedIds.clear();
        // Collects ids selected now but not at the start, leaving out placeholders. For example,
        // original [3,5] and selected [5,8,NewA] give cgids ["8"].
        for (PersonGroup group0 : selectedGroups) {
            boolean isOldGroup = false;
            for (PersonGroup group1 : originalGroups) {
                if (StringUtils.isEqual("" + group0.getId(), "-50")) {
                    continue;
                }
                if (StringUtils.isEqual("" + group0.getId(), "" + group1.getId())) {
                    isOldGroup = true;
                    break;
                }
            }
            if (!isOldGroup && !StringUtils.isEqual("" + group0.getId(), "-50")) {
                addedIds.add("" + group0.getId());
            }
        }

        if (!addedIds.isEmpty()) {
            String cgids = toJson(addedIds.toArray(new String[addedIds.size()]));
            params.add(new BasicNameValuePair("cgids", cgids));
        }

        deletedIds.clear();
        // Collects original ids no longer selected. For the same example, original [3,5] and
        // selected [5,8,NewA] give dgids ["3"].
        for (PersonGroup group0 : originalGroups) {
            boolean isExisted = false;
            for (PersonGroup group1 : selectedGroups) {
                if (StringUtils.isEqual("" + group1.getId(), "-50")) {
                    continue;
                }
                if (StringUtils.isEqual("" + group1.getId(), "" + group0.getId())) {
                    isExisted = true;
                    break;
                }
            }
            if (!isExisted) {
                deletedIds.add("" + group0.getId());
            }
        }

        if (!deletedIds.isEmpty()) {
            String dgids = toJson(deletedIds.toArray(new String[deletedIds.size()]));
            params.add(new BasicNameValuePair("dgids", dgids));
        }

        return params;
    }

    /**
     * Shared between buildParams, which fills them, and saveChanges, which reads them after a
     * successful response, so they describe the last request sent.
     */
    List<String> addedIds = new ArrayList<>();
    List<String> deletedIds = new ArrayList<>();

    private void saveChanges(final List<PersonGroup> list) {
        // The remark is read on the main thread before the worker starts, and this captured value
        // is what is stored and returned.
        final String remark = remarkEdit.getText().toString();
        new Thread() {
            @Override
            public void run() {
                // 从服务器返回的，添加到数据库
                if (list != null && !list.isEmpty()) {
                    // Groups the server returned, as the groups it created, are stored, and the
                    // contact is linked to each of them.
                    List<String> ids = new ArrayList<>();
                    for (PersonGroup group : list) {
                        groupManager.saveGroup(group);
                        ids.add("" + group.getId());
                    }

                    List<ContactPersonInfo> contacts1 = buildContacts(ids);
                    if (contacts1 != null && !contacts1.isEmpty()) {
                        groupManager.addContacts(contacts1);
                    }
                }
                // 新加入的分组的联系人更新到数据库
                List<ContactPersonInfo> contacts2 = buildContacts(addedIds);
                if (contacts2 != null && !contacts2.isEmpty()) {
                    groupManager.addContacts(contacts2);
                }
                // 删除的分组的联系人更新到数据库
                List<ContactPersonInfo> contacts3 = buildContacts(deletedIds);
                if (contacts3 != null && !contacts3.isEmpty()) {
                    // 更新到数据库
                    groupManager.deleteContacts(contacts3);
                }

                // 本地备注与服务器同步
                if (!StringUtils.isEqual(remark, friendMark)) {
                    // The local remark is keyed by the contact's puid.
                    RemarkManager.getInstance(activity).updateRemark(userProfile.getPuid(), remark);
                }

                // The result is posted back to the main thread, where it returns the new remark
                // under "args" and closes the screen, unless the screen is already finishing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) {
                            waitView.setVisibility(View.GONE);
                            // 界面跳转
                            Intent data = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("remark", remark);
                            data.putExtra("args", bundle);
                            setResult(Activity.RESULT_OK, data);
                            activity.finish();
                        }
                    }
                }, 120);
            }
        }.start();
    }

    /**
     * Returns null rather than an empty list for empty input, so callers check for null. Each id
     * string is parsed back to an int, and one contact row is built per group.
     */
    private List<ContactPersonInfo> buildContacts(List<String> list) {
        List<ContactPersonInfo> contacts = null;
        if (!list.isEmpty()) {
            contacts = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                int gid = Integer.parseInt(list.get(i));
                ContactPersonInfo cpi = new ContactPersonInfo();
                cpi.setGid(gid);
                cpi.setUid(userProfile.getUid());
                cpi.setPuid(userProfile.getPuid());
                cpi.setName(userProfile.getName());
                cpi.setSex(userProfile.getSex());
                cpi.setPic(userProfile.getPic());
                cpi.setFid(userProfile.getFid());
                cpi.setDept(userProfile.getDept());
                cpi.setPhone(userProfile.getPhone());
                cpi.setEmail(userProfile.getEmail());
                cpi.setSchoolname(userProfile.getSchoolname());
                // Every row built in one call gets the current time as its attention time.
                cpi.setAttentionTime(System.currentTimeMillis());
                contacts.add(cpi);
            }
        }
        return contacts;
    }

    /**
     * Saving is disabled and greyed only when all three hold: the remark is unchanged, the group
     * selection matches the baseline, and the label input is empty.
     */
    private void updateSaveButton() {
        String remark = remarkEdit.getText().toString();
        String newGroupName = selectedLabelView.getEditTextVal();

        boolean isNotChanged = StringUtils.isEqual(remark, friendMark) && !hasChanges() && StringUtils.isEmpty(newGroupName);
        if (isNotChanged) {
            saveButton.setTextColor(Color.parseColor("#999999"));
            saveButton.setClickable(false);
        } else {
            saveButton.setTextColor(Color.parseColor("#0099ff"));
            saveButton.setClickable(true);
        }
    }

    /**
     * Placeholders are not skipped in the first loop, so any new group counts as an insert; in the
     * second loop they are skipped so they never count as keeping an original. Returns false while
     * selectedGroups is null.
     */
    private boolean hasChanges() {
        boolean hasInsert = false;
        boolean hasDelete = false;
        if (selectedGroups != null) {
            for (PersonGroup group0 : selectedGroups) {
                boolean isExisted = false;
                for (PersonGroup group1 : originalGroups) {
                    if (StringUtils.isEqual("" + group0.getId(), "" + group1.getId())) {
                        isExisted = true;
                        break;
                    }
                }
                if (!isExisted) {
                    hasInsert = true;
                    break;
                }
            }

            for (PersonGroup group0 : originalGroups) {
                boolean isExisted = false;
                for (PersonGroup group1 : selectedGroups) {
                    if (StringUtils.isEqual("" + group1.getId(), "-50")) {
                        continue;
                    }
                    if (StringUtils.isEqual("" + group1.getId(), "" + group0.getId())) {
                        isExisted = true;
                        break;
                    }
                }
                if (!isExisted) {
                    hasDelete = true;
                    break;
                }
            }
            return hasInsert || hasDelete;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Null input gives null; otherwise Gson writes a JSON array of the strings.
     */
    private String toJson(String[] string) {
        if (string == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.toJson(string);
    }
}
