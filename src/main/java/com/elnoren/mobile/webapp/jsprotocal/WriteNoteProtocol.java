/*
 * Lets the web page start a reading note about shared content, then tells the page whether a draft
 * exists. handleCall drops fast repeated taps and starts loadNoteBook, which fetches a notebook in
 * the background, saves a successful one locally and calls openNoteEditor. openNoteEditor builds
 * an attachment from the page data, picks a notebook, records any draft relate id in draftRelateId
 * and starts CreateNoteActivity for request 1004. When that screen returns, onActivityResult uses
 * draftRelateId to look up drafts and reports the answer through CLIENT_NOTE_CHECK_DRAFT.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.ChatExtraKeys;
import com.elnoren.mobile.util.PrefsUtils;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.SubjectSettings;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.fanzhou.task.AsyncTaskListener;
import com.fanzhou.task.LoadDataTask;
import com.fanzhou.util.ImageLoader2;
import com.fanzhou.util.StringUtils;
import com.fanzhou.to.TData;
import com.fanzhou.ui.WebClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(name = "CLIENT_WRITE_READNOTE")
public class WriteNoteProtocol extends BaseJsProtocol {

    public static final int NOTE_EDIT_REQUEST_CODE = 1004;
    /**
     * Set before the task starts and cleared in its callback; while it is true, further calls are
     * ignored.
     */
    private boolean isLoading; // 是否正在加载笔记本
    /**
     * Written by openNoteEditor and read by onActivityResult, so the draft check always refers to
     * the last editor opened.
     */
    private String draftRelateId = "";
    /**
     * Field initializers run after the super constructor, so these DAOs get whatever activity the
     * base class stored.
     */
    private NoteBookDao noteBookManager = NoteBookDao.getInstance(activity);
    private NoteDraftDao noteDraftManager = NoteDraftDao.getInstance(activity);
    LoadDataTask<NoteBook> noteTask;

    public WriteNoteProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        // A call inside the fast-click window is dropped before any loading starts.
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (!StringUtils.isEmpty(data)) {
            loadNoteBook(data);
        }
    }

    /**
     * 打开写笔记页面
     */
    public void openNoteEditor(String data, NoteBook noteBook) {
        // When the attachment is null, the editor is not opened at all.
        Attachment attachment = ForwardHelper2.createAttachment(data, 3);
        if (attachment != null) {
            ArrayList<Attachment> listAttachment = new ArrayList<>();
            listAttachment.add(attachment);
            Intent intent = new Intent(activity, CreateNoteActivity.class);
            intent.putExtra("listAttachment", listAttachment);
            // Fallback when the server gave no notebook. A saved preference of "-1" becomes a
            // placeholder notebook with cid "-1", any other id is looked up locally, and an empty
            // preference leaves noteBook null.
            if (noteBook == null) {
                String selectBookId = PrefsUtils.getString(activity,
                        "sp_new_dynamic_note_book", "");
                if (!TextUtils.isEmpty(selectBookId)) {
                    if ("-1".equals(selectBookId)) {
                        noteBook = new NoteBook();
                        noteBook.setCid("-1");
                    } else {
                        noteBook = NoteBookDao.getInstance(activity).getNoteBook(selectBookId);
                    }
                }
            }
            intent.putExtra("noteBook", noteBook);
            intent.putExtra("isPersonGroupDynamic", true);
            // The draft extras are added only when the subject settings carry a config with an
            // "id"; the editor is started in every case.
            draftRelateId = "";
            if (attachment.getAtt_subject() != null) {
                SubjectSettings settings = attachment.getAtt_subject().getSettings();
                if (settings != null) {
                    String otherConfig = settings.getOtherConfig();
                    if (!StringUtils.isBlank(otherConfig)) {
                        try {
                            JSONObject jsonObject = new JSONObject(otherConfig);
                            if (jsonObject != null) {
                                draftRelateId = jsonObject.optString("id", "");
                                if (!StringUtils.isBlank(draftRelateId)) {
                                    intent.putExtra("releateId", draftRelateId);
                                    intent.putExtra(ChatExtraKeys.EXTRA_TYPE, ChatExtraKeys.TYPE_READ_NOTE);
                                    intent.putExtra("isSaveDraft", true);
                                    intent.putExtra("isShowSaveDraftPmt", false);
                                    intent.putExtra("isReadNoteDraft", true);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            activity.startActivityForResult(intent, NOTE_EDIT_REQUEST_CODE);
        }

    }

    private void loadNoteBook(final String data) {
        // Only one notebook request runs at a time; a call made while one is pending is dropped,
        // not queued.
        if (!isLoading) {
            String url = ApiUrls.getNoteBookUrl(activity, "1");
            isLoading = true;
            noteTask = new LoadDataTask<NoteBook>(activity, url, NoteBook.class, new AsyncTaskListener() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(Object result) {
                    // When the activity is finishing, the result is ignored and isLoading is left
                    // true.
                    boolean isRoot = ImageLoader2.isFinishing(activity);
                    if (!isRoot) {
                        isLoading = false;
                        if (result != null) {
                            TData<NoteBook> tData = (TData<NoteBook>) result;
                            NoteBook newNoteBook = null;
                            // Only result code 1 counts as success, and then the notebook is saved
                            // and passed on. Any other code still opens the editor with a null
                            // notebook, which triggers the preference fallback. A null result
                            // opens nothing.
                            if (tData.getResult() == 1) {
                                newNoteBook = tData.getData();
                                if (newNoteBook != null) {
                                    noteBookManager.saveNoteBook(newNoteBook);
                                }
                            }
                            openNoteEditor(data, newNoteBook);
                        }
                    }
                }

                @Override
                public void onUpdateProgress(Object progress) {
                }
            });
            noteTask.execute(url);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for the editor's request code whatever the result code, so the page is told even
        // after the editor is cancelled.
        if (requestCode == NOTE_EDIT_REQUEST_CODE) {
            // 通知网页当前是否存在草稿
            boolean isValidate = !StringUtils.isBlank(draftRelateId);
            List listNoteDraft = noteDraftManager.getDrafts(5, draftRelateId);
            boolean hasDraft = false;
            if (listNoteDraft != null && !listNoteDraft.isEmpty()) {
                // Drafts (queried with type 5 and the relate id) count only when a relate id was
                // set. For example, a non-empty list with a blank id reports 0, while a non-empty
                // list with an id reports 1.
                hasDraft = isValidate;
            }
            callJs("CLIENT_NOTE_CHECK_DRAFT", "{\"has_draft\":" + (hasDraft ? 1 : 0) + "}");
        }
    }
}
