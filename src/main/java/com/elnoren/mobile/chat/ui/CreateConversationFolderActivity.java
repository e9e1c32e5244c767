/*
 * Creates a conversation folder, or edits an existing one, under a parent id taken from the
 * launching intent. It sends the name and the no-disturb flag to the server and hands the returned
 * folder to the folder manager when the server reports success. onCreate picks the mode from
 * whether a folder extra is present, and saveFolder reads that mode along with the name field and
 * the switch. While a request runs the wait view is shown, and onBackPressed checks that same view
 * so the screen ignores back presses until the reply arrives. A text watcher limits the name to
 * sixteen characters and keeps the save button colour and the clear icon in step with the text.
 */
package com.elnoren.mobile.chat.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.common.ExecutorProvider;
import com.fanzhou.task.AsyncTaskListener;
import com.fanzhou.task.DataLoadTask;
import com.fanzhou.to.TMsg;
import com.android.common.utils.CommonUtils;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.widget.Switch;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.Executor;

public class CreateConversationFolderActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Every folder request from this screen runs on this executor; being static, all instances of
     * the screen share it.
     */
    private static Executor executor = ExecutorProvider.getExecutor();
    private TextView titleView;
    private EditText nameEdit;
    private View waitView;
    private Button rightButton;
    private ConversationFolderManager folderManager;
    /**
     * Folder being edited, or null when creating; its name and ignored flag are the baseline
     * saveFolder compares against to skip an unchanged save.
     */
    private ConversationFolder folder;
    private Switch noDisturbSwitch;
    private ImageView deleteView;
    /**
     * Parent folder id from the "pid" extra; it is used for the duplicate-name check and, when
     * creating, for the create request.
     */
    private String parentId;
    /**
     * Set only when a folder extra arrived; it switches saveFolder to the update request.
     */
    private boolean isEditMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_conversation_folder);
        // Views and the name watcher are set up before the extras are read, so the setText in edit
        // mode already runs through the watcher and recolours the save button.
        initViews();
        folderManager = ConversationFolderManager.getInstance(this);
        parentId = getIntent().getStringExtra("pid");
        folder = getIntent().getParcelableExtra("conversationFolder");
        if (folder == null) {
            titleView.setText(R.string.menu_group_list_new_folder);
        } else {
            isEditMode = true;
            titleView.setText(getResources().getString(R.string.common_modify));
            nameEdit.setText(folder.getName());
            // Puts the cursor after the existing name so typing appends to it.
            nameEdit.setSelection(nameEdit.getText().length());
            // An ignored value of 1 turns the no-disturb switch on; any other value leaves it off.
            noDisturbSwitch.setChecked(folder.getIgnored() == 1);
        }

    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        nameEdit = (EditText) findViewById(R.id.editGroupName);
        waitView = findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
        rightButton = (Button) findViewById(R.id.btnRight);
        noDisturbSwitch = (Switch) findViewById(R.id.cbNoDisturbing);
        rightButton.setText("保存");
        rightButton.setTextSize(16);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        ((Button) findViewById(R.id.btnLeft)).setOnClickListener(this);
        deleteView = (ImageView) findViewById(R.id.iv_delete);
        deleteView.setOnClickListener(this);
        noDisturbSwitch.setOnCheckedChangeListener(this);
        nameEdit.addTextChangedListener(new FolderNameWatcher());
        // Called once here because the field starts empty and no text change has fired yet, giving
        // the grey colour used for an empty name.
        updateSaveButton();
        ((TextView) findViewById(R.id.tvLoading)).setText(R.string.on_save);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btnRight) {
            saveFolder();
            // The event is logged on every save tap, including taps that end in a toast or close
            // an unchanged edit.
            MobclickAgent.onEvent(this, "createFolder");
        } else if (vId == R.id.iv_delete) {
            // Clearing the text fires the watcher, which hides this clear icon again and greys the
            // save button.
            nameEdit.setText("");
        } else if (vId == R.id.btnLeft) {
            // The keyboard is hidden first, but the back press is still dropped while a save is in
            // flight.
            CommonUtils.hideSoftInput(this, getCurrentFocus());
            onBackPressed();
        }
    }

    private void saveFolder() {
        // Surrounding spaces are trimmed, so a name made only of spaces counts as empty and is
        // rejected with a toast.
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(this, R.string.please_input_content);
        } else {
            CommonUtils.hideSoftInput(this, getCurrentFocus());
            String url;
            if (isEditMode) {
                // Example: editing a folder named "Work" with ignored 0 and leaving both the name
                // and the switch as they were closes the screen without any request.
                if (folder.getName().equals(name)
                        && folder.getIgnored() == (noDisturbSwitch.isChecked() ? 1 : 0)) {
                    finish();
                    return;
                } else {
                    // The duplicate check is skipped when the name is unchanged, so toggling only
                    // no-disturb does not collide with the folder's own name.
                    if (!folder.getName().equals(name) && folderManager.isFolderExist(parentId, name)) {
                        ToastUtil.showToast(this, R.string.folder_exist);
                        return;
                    }
                    // The switch maps to 1 when checked and 0 otherwise, the same encoding
                    // compared against getIgnored above.
                    url = ApiUrls.getUpdateFolderUrl(folder.getId(), name,
                            (!noDisturbSwitch.isChecked() ? 0 : 1));
                }
            } else {
                if (folderManager.isFolderExist(parentId, name)) {
                    ToastUtil.showToast(this, R.string.folder_exist);
                    return;
                }
                url = ApiUrls.getCreateFolderUrl(this, name, parentId, (!noDisturbSwitch.isChecked() ? 0 : 1));
            }
            DataLoadTask<ConversationFolder> task = new DataLoadTask<>(
                    this, url, ConversationFolder.class, new AsyncTaskListener() {

                        @Override
                        public void onPreExecute() {
                            waitView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPostExecute(Object result) {
                            // The reply can arrive after the screen has closed; returning early
                            // keeps the code from touching its views.
                            if (CommonUtils.isActivityFinishing(CreateConversationFolderActivity.this)) {
                                return;
                            }
                            waitView.setVisibility(View.GONE);
                            TMsg httpResult = (TMsg) result;
                            // A result of 1 means success; the message then holds the folder the
                            // server returned, which is passed to the folder manager before the
                            // screen closes.
                            if (httpResult.getResult() == 1) {
                                folderManager.saveFolder((ConversationFolder) httpResult.getMsg());
                                finish();
                            } else {
                                // Falls back to a generic error string when the server gives no
                                // message; the wait view is already hidden, so the user can edit
                                // the name and try again.
                                String msg = httpResult.getErrorMsg();
                                if (TextUtils.isEmpty(msg)) {
                                    msg = getString(R.string.message_unknown_error);
                                }
                                ToastUtil.showToast(CreateConversationFolderActivity.this, msg);
                            }
                        }

                    });
            task.executeOnExecutor(executor);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == noDisturbSwitch) {
        }
    }

    private void updateSaveButton() {
        rightButton.setText(R.string.note_Save);
        // The save button stays visible in both branches; only its colour shows whether any text
        // is present, and saveFolder still runs its own empty check.
        if (nameEdit.getText().length() > 0) {
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // While the wait view is showing, the press is swallowed so the screen cannot close in the
        // middle of a request.
        if (waitView.getVisibility() != View.VISIBLE)
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Caps the folder name length and keeps the clear icon and save button in step with the text;
     * onTextChanged records where the latest edit landed so afterTextChanged can trim around it.
     */
    class FolderNameWatcher implements TextWatcher {
        private int changeStart;
        private int changeCount;
        private static final int maxNameLength = 16;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Start index and length of the inserted text within the new content, read later by
            // afterTextChanged.
            changeStart = start;
            changeCount = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSaveButton();
            // The clear icon is hidden for empty or whitespace-only text and shown for anything
            // else.
            if (StringUtils.isEmpty(s.toString().trim())) {
                deleteView.setVisibility(View.GONE);
            } else if (deleteView.getVisibility() == View.GONE) {
                deleteView.setVisibility(View.VISIBLE);
            }
            String text = s.toString();
            // Replacing the text below fires this watcher again, but the new length is at most
            // sixteen, so this branch is not entered a second time.
            if (0 < maxNameLength && maxNameLength < text.length()) {
                // keep the text after the inserted part and cut the inserted part to fit the limit
                String postString = "";
                // Example: fifteen characters with five pasted at index 10 gives twenty; 10+5=15
                // is under 16, so the five original trailing characters are kept and the prefix is
                // cut to 16-5=11 characters, 10 original plus 1 pasted. If the insertion ends at
                // 16 or later, nothing after it is kept and only the first sixteen characters
                // remain.
                if (changeStart + changeCount < maxNameLength) {
                    postString = text.substring(changeStart + changeCount);
                }
                String preString = text.substring(0, maxNameLength - postString.length());
                nameEdit.setText(preString + postString);
                // Puts the cursor right after the kept part of the insertion.
                nameEdit.setSelection(preString.length());
                ToastUtil.showToast(CreateConversationFolderActivity.this,
                        "文件夹名称不能超过" + maxNameLength + "个字");
            }
        }

    }

}
