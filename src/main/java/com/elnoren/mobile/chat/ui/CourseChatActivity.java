package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.PopupRegistry;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.WebLauncher;
import com.elnoren.fanya.aphone.view.ScreenOptionDialog;
import com.elnoren.fanya.common.api.AppUrls;
import com.elnoren.fanya.common.UserManager;
import com.elnoren.fanya.common.model.CourseProjectorScreenInfo;
import com.elnoren.fanya.common.model.OpenClassInfo;
import com.elnoren.mobile.ChatAppHost;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.NoFinishActiveInfo;
import com.elnoren.mobile.chat.NoFinishLiveInfo;
import com.elnoren.mobile.chat.event.ChatStatusEvent;
import com.elnoren.mobile.chat.event.LessonOpenEvent;
import com.elnoren.mobile.chat.manager.ChatAttachmentManager;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.util.MessageTipBuilder;
import com.elnoren.mobile.chat.util.UnfinishedBannerCache;
import com.elnoren.mobile.chat.widget.CoursePopupMenu;
import com.elnoren.mobile.common.ChatExtraKeys;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.util.PrefsUtils;
import com.elnoren.mobile.fanya.FanyaNavigator;
import com.elnoren.mobile.fanya.ui.ProjectorFragment;
import com.elnoren.mobile.fanya.ui.ScreenFragment;
import com.elnoren.mobile.fanya.ui.SlideFragment;
import com.elnoren.mobile.fanya.ui.StudentPPTActivity;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.live.ClassRoomLiveCallback;
import com.elnoren.mobile.live.LiveController;
import com.elnoren.mobile.live.LiveDragLayout;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.WindowStyle;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.HttpUtils;
import com.fanzhou.util.StringUtils;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.task.TaskCallback;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseChatActivity extends ChattingActivity {

    /**
     * Static, so every instance and other classes share it. Each onCreate overwrites it from the
     * intent and nearly every method here reads it, so it must be set before anything else runs.
     */
    public static ChatCourseInfo chatCourseInfo;
    /**
     * Pseudo-user id under which loadHistoryMessages stores attachment messages. getPersonInfo
     * maps this id to coursePerson, so those messages show the course name and image.
     */
    public static final String COURSE_USER_ID = "course_user_id";
    /**
     * Id of the open-class loader. loadOpenClassInfo destroys it before each init and handleResult
     * destroys it after each result, so every call triggers a fresh request instead of
     * redelivering a cached result.
     */
    private static final int COURSE_LOADER_ID = 32787;
    private View pptContainer;
    private Fragment pptFragment;
    /**
     * True once a lesson fragment has been added to the ppt container. It stops handleResult from
     * adding a second one and makes back press ask before leaving. Only removeFragmentAndReset
     * clears it.
     */
    private boolean fragmentShown = false;
    /**
     * Set by removeFragmentAndReset and cleared when back press leaves with no lesson shown. While
     * it is set, the student slide branch of handleResult does not start the live window.
     */
    private boolean activityFinishing = false;
    /**
     * Taken from the "openMission" intent extra. While true, a student is shown the current lesson
     * even if its id is in skippedLessonIds. It is cleared the first time the app goes to
     * background without sending an exit command.
     */
    private boolean openMissionRequested = false;
    /**
     * Set by a LessonOpenEvent so the next handleResult uses pendingCourse and the event branch.
     * handleResult resets it as soon as that branch is taken.
     */
    private boolean lessonOpenRequested = false;
    /**
     * Mirrors isbegins == 1 from the last successful load and is cleared on any failed or empty
     * load. courseStateListener sends enter and exit commands only while it is true.
     */
    private boolean lessonBegun = false;
    private ChatAttachmentManager attachmentManager;
    /**
     * Static, so it outlives this activity. It holds lesson ids a student left through
     * finishLesson(false, ...). Later loads do not reopen those lessons until a LessonOpenEvent
     * clears the set or openMissionRequested overrides it.
     */
    public static Set<Integer> skippedLessonIds = new HashSet<Integer>();
    /**
     * Bsid of the lesson last considered for a student. finishLesson adds it to skippedLessonIds
     * and courseStateListener checks it against that set.
     */
    private int currentLessonId;
    private Button actionButton;
    public ContactPersonInfo coursePerson;
    private LiveDragLayout liveDragLayout;
    private int screenHeight;
    private int liveWindowState = 0;// 0: ppt full size, live window small; 1: live window enlarged
    private int liveWindowSizeMode = 1;// 1: live window small, 0: live window enlarged
    /**
     * Pixel width and height pairs, with index 0 as width and index 1 as height. enlargeLiveWindow
     * reassigns both arrays from the screen height each time before using them.
     */
    public int[] bigLiveSizes = {
            480, 640
    };
    public int[] smallLiveSizes = {
        360, 480
    };
    /**
     * Parsed in showLiveWindow. While it is null, showExitLiveDialog goes straight to the plain
     * end-lesson dialog, and removeFragmentAndReset does not try to end a live session.
     */
    private LiveParams liveParams = null;
    /**
     * Course carried by the last LessonOpenEvent. handleResult reads it in the event branch and
     * when a requested open finds no class data.
     */
    private AttChatCourse pendingCourse;
    /**
     * Set when the teacher confirms a restart in restartLesson. The next removeFragmentAndReset
     * clears it and opens the PPT sync page after the teardown.
     */
    private boolean pendingPptSync = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        attachmentManager = new ChatAttachmentManager(this);
        // Read before super.onCreate together with coursePerson. If the extra is missing,
        // getParcelableExtra yields null and the next coursePerson line throws.
        chatCourseInfo = (ChatCourseInfo) getIntent().getParcelableExtra("chatCourseInfo");
        openMissionRequested = getIntent().getBooleanExtra("openMission", false);
        coursePerson = new ContactPersonInfo();
        coursePerson.setUid(COURSE_USER_ID);
        coursePerson.setPic(chatCourseInfo.getImageUrl());
        coursePerson.setName(chatCourseInfo.getCoursename());
        super.onCreate(savedInstanceState);

        TextView tvSilent = (TextView) findViewById(R.id.tvSilent);
        tvSilent.setText("");

        // The left title and the title are both cleared or resized here, and onClick below turns a
        // tap on either into opening the course space.
        leftTitle.setText("");
        leftTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP , 13);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP , 17);
        titleView.setText(chatCourseInfo.getCoursename()); // 设置课程名称
        titleView.setTextColor(Color.parseColor("#0099ff"));

        leftTitle.setOnClickListener(this);
        titleView.setOnClickListener(this);
        // Hidden until showSyncButton is called. A tap opens CourseInfoActivity for a result with
        // the same request code that openCourseInfo in the popup menu uses.
        syncButton.setVisibility(View.GONE);
        syncButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CourseChatActivity.this, CourseInfoActivity.class);
                intent.putExtra("courseInfo", chatCourseInfo);
                ActivityLauncher.launchForResult(CourseChatActivity.this, intent, 65316);
            }
        });

        pptContainer = findViewById(R.id.ppt_container);
        // The container and the live window share one listener, but it acts only on touches to the
        // container, restoring the live window while it is enlarged.
        pptContainer.setOnTouchListener(pptTouchListener);
        liveDragLayout = (LiveDragLayout) findViewById(R.id.drag_layout);
        liveWindow.setOnTouchListener(pptTouchListener);
        // The conversation ext is written first. The teacher check and the group join then run in
        // the background, and neither waits for the other or for the first open-class load below.
        updateConversationExt();
        checkTeacherRole();
        joinChatGroupIfNeeded();
        if (!activityFinishing) {
            loadOpenClassInfo(chatCourseInfo);
        }
        // Registered here and unregistered in onDestroy, as is the EventBus subscription for
        // openLessonActive.
        ChatAppHost chatApp = (ChatAppHost) getApplication();
        chatApp.registerStateListener(courseStateListener);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initChat() {
        super.initChat();
    }

    @Override
    protected void showUnfinishedActivityBanner() {
        // Hidden first so a banner from an earlier call does not stay up when notices are off or
        // the user closed it for this chat.
        noticeBanner.container.setVisibility(View.GONE);
        // Copied into a final local for the task callback. Later calls still read the field
        // through CourseChatActivity.this.chatId.
        final String chatId = this.chatId;
        if (!noticeEnabled || UnfinishedBannerCache.closedChatIds.contains(this.chatId)) {
            return;
        }

        noticeTaskRunner.loadNoFinishActive(this, chatId, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                final NoFinishActiveInfo activeInfo = (NoFinishActiveInfo) result;
                // A null result or a count of zero or less leaves the banner hidden.
                if (activeInfo == null || activeInfo.getCount() <= 0) {
                    return;
                }

                noticeBanner.container.setVisibility(View.VISIBLE);
                // The count is formatted straight into the tip, so a count of 3 puts 3 into the
                // sentence.
                String tip = String.format("您近期有%d个未查看活动，点击查看", activeInfo.getCount());
                noticeBanner.textView.setText(tip);
                noticeBanner.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With exactly one activity, a description that has a viewer name opens
                        // the live viewer with that description as JSON. Otherwise the activity's
                        // own href is opened, and only if it is non-empty.
                        if (activeInfo.getCount() == 1) {
                            NoFinishLiveInfo info = activeInfo.getDescription();
                            if (info == null || StringUtils.isEmpty(info.getViewerName())) {
                                if (!StringUtils.isEmpty(activeInfo.getHref())) {
                                    openWebPage(activeInfo.getHref(), null, 65348);
                                }
                            } else {
                                String courseInfo = JsonHelper.getInstance().toJson(info);
                                openLiveViewer(courseInfo);

                                ContactPersonInfo person = new ContactPersonInfo();
                                person.setName(info.getUserName());
                                person.setPic(info.getIconUrl());
                            }
                        } else {
                            // With more than one activity, the course page for this chat is opened
                            // with mode 2 instead of a single activity.
                            String href = ApiUrls.getCourseUrl(CourseChatActivity.this.chatId, 2);
                            openWebPage(href, null, 65348);
                        }
                        noticeBanner.container.setVisibility(View.GONE);
                    }
                });
                noticeBanner.closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        noticeBanner.container.setVisibility(View.GONE);
                        // The chat id goes into a static cache, so later calls return early for
                        // this chat until the process ends.
                        UnfinishedBannerCache.closedChatIds.add(CourseChatActivity.this.chatId);
                    }
                });
                // The banner hides itself after 10000 ms whether or not it was tapped.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        noticeBanner.container.setVisibility(View.GONE);
                    }
                }, 10000);
            }
        });
    }

    /**
     * Writes a ConversationInfo (type 11, course id, image, title and course object) as the
     * conversation's ext JSON. An existing ext is kept only for the course and course-live chat
     * types; for other types it is always overwritten. With no conversation this does nothing.
     */
    private void updateConversationExt() {
        if (conversation != null) {
            String chatInfo = conversation.getExtField();
            boolean isLiveChat = chatType == ChatExtraKeys.CHAT_TYPE_COURSE ||
            chatType == ChatExtraKeys.CHAT_TYPE_COURSE_LIVE;
            if (StringUtils.isEmpty(chatInfo) || !isLiveChat) {
                ConversationInfo info = new ConversationInfo();
                info.setId(chatId);
                info.setPic(chatCourseInfo.getImageUrl());
                info.setTitle(chatCourseInfo.getCoursename());
                info.setType(11);
                info.setChatCourseInfo(chatCourseInfo);
                conversation.setExtField(info.toJsonStr());
            }
        }
    }

    /**
     * Builds a local received group message with an empty text body that carries the attachment's
     * JSON under the "attachment" attribute, from sender to this chat. If the JSON round trip
     * fails, the message is still returned, only without that attribute.
     */
    private EMMessage buildAttachmentMessage(String sender, Attachment attachment) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody("");
        try {
            JSONObject attachmentObj = new JSONObject(JsonHelper.getInstance().toJson(attachment));
            message.setAttribute("attachment", attachmentObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.addBody(body);
        message.setFrom(sender);
        message.setTo(chatId);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setMsgTime(System.currentTimeMillis() - 2000);// dated slightly before now
        return message;
    }

    @Override
    public void showSyncButton() {
        syncButton.setVisibility(View.VISIBLE);
    }

    /**
     * The course pseudo-user resolves to coursePerson, built in onCreate and nulled in onDestroy.
     * Every other uid goes to the base lookup.
     */
    @Override
    protected ContactPersonInfo getPersonInfo(String uid) {
        if (COURSE_USER_ID.equals(uid)) {
            return coursePerson;
        }
        return super.getPersonInfo(uid);
    }

    /**
     * Builds the course popup menu and anchors it at the top right, 8 dp and 64 dp in. Most items
     * pick a teacher or student variant from chatCourseInfo.isTeacher(), and the rest open web
     * pages through WebLauncher. The window is registered with PopupRegistry after it is shown.
     */
    private void showCoursePopupMenu(View view) {
        CoursePopupMenu coursePopupMenu = new CoursePopupMenu();
        final WebLauncher webLauncher = WebLauncher.getInstance();
        coursePopupMenu.setListener(new CoursePopupMenu.MenuListener() {

            @Override
            public void openCourseApp() {
                if (chatCourseInfo.isTeacher()) {
                    FanyaNavigator.openTeacherCourse(CourseChatActivity.this, JsonHelper.getInstance().toJson(chatCourseInfo));
                } else {
                    FanyaNavigator.openStudentCourse(CourseChatActivity.this, JsonHelper.getInstance().toJson(chatCourseInfo));
                }
            }

            @Override
            public void onOpenBbs() {
                webLauncher.openBbs(CourseChatActivity.this,
                        chatCourseInfo.getBbsid(),
                        0,
                        chatCourseInfo.getCourseid(),
                        chatCourseInfo.getClassid());
            }

            @Override
            public void openClassStats() {
                String url;
                // Teacher URLs are formatted with the course id only, student URLs with the course
                // id and then the class id, so the format strings must take that many arguments.
                if (chatCourseInfo.isTeacher()) {
                    url = String.format(AppUrls.getTeacherCourseUrl(),
                            chatCourseInfo.getCourseid());
                    webLauncher.open(CourseChatActivity.this,
                            "",
                            2,
                            url);
                } else {
                    url = String.format(AppUrls.getStudentCourseUrl(),
                            chatCourseInfo.getCourseid(),
                            chatCourseInfo.getClassid());
                    webLauncher.open(CourseChatActivity.this,
                            "",
                            2,
                            url);
                }
            }

            @Override
            public void openClassRecords() {
                if (chatCourseInfo.isTeacher()) {
                    String url = String.format(AppUrls.getTeacherStudyUrl(),
                            chatCourseInfo.getCourseid());
                    webLauncher.open(CourseChatActivity.this,
                            "",
                            2,
                            url);
                } else {
                    String url = String.format(AppUrls.getStudentStudyUrl(),
                            chatCourseInfo.getCourseid(),
                            chatCourseInfo.getClassid());
                    webLauncher.open(CourseChatActivity.this,
                            "",
                            2,
                            url);
                }
            }

            @Override
            public void openCourseScore() {
                String url = String.format(AppUrls.getCourseScoreUrl(),
                        chatCourseInfo.getCourseid());
                webLauncher.open(CourseChatActivity.this,
                        "",
                        2,
                        url);
            }

            @Override
            public void openChatFragment() {
                // The course chat id is put under an empty extra key together with the course info
                // and the group-course chat type.
                Intent intent = new Intent(CourseChatActivity.this, ChatFragmentActivity.class);
                intent.putExtra(ChatExtraKeys.EXTRA_CHAT_TYPE, ChatExtraKeys.CHAT_TYPE_GROUP_COURSE);
                intent.putExtra("", chatId);
                intent.putExtra("courseInfo", chatCourseInfo);
                startFragment(intent);
            }

            @Override
            public void onNoop() {

            }

            @Override
            public void openNotices() {
                // 班级公告列表
                Intent intent = new Intent(CourseChatActivity.this, NoticeListActivity.class);
                intent.putExtra("courseId", chatCourseInfo.getCourseid());
                startActivity(intent);
            }

            @Override
            public void openCourseNotice() {
                String url = AppUrls.getCourseNoticeUrl(chatCourseInfo.getCourseid(),
                        chatCourseInfo.getClassid());
                webLauncher.open(CourseChatActivity.this,
                        "",
                        2,
                        url);
            }

            @Override
            public void openCourseInfo() {
                Intent intent = new Intent(CourseChatActivity.this, CourseInfoActivity.class);
                intent.putExtra("courseInfo", chatCourseInfo);
                // Same request code as the sync button's CourseInfoActivity launch, so both
                // results arrive under one code.
                startFragmentForResult(intent, 65316);
            }
        });
        PopupWindow popupWindow = coursePopupMenu.createWindow(this,
                2);

        popupWindow.showAtLocation(view, Gravity.RIGHT | Gravity.TOP,
                DisplayUtils.dpToPx(this, 8), DisplayUtils.dpToPx(this, 64));
        PopupRegistry.getInstance().register(popupWindow);

    }

    /**
     * After the base update, parses the group description as JSON. If its groupType is not 101, it
     * sets 101, embeds the course info as a JSON string and pushes the new description through
     * groupHelper. An empty description is skipped, and a description that is not JSON is logged
     * and left as is.
     */
    @Override
    protected void updateGroupCourseInfo(EMGroup group) {
        super.updateGroupCourseInfo(group);
        if (group != null) {
            String description = group.getDescription();
            if (!StringUtils.isEmpty(description)) {
                try {
                    JSONObject group_ext = new JSONObject(description);
                    int old_type = group_ext.optInt("groupType");
                    if (old_type != 101) {// 需要更新
                        group_ext.put("groupType", 101);
                        group_ext.put("courseInfo", JsonHelper.getInstance().toJson(this.chatCourseInfo));
                        groupHelper.updateGroupInfo(group.getGroupId(), group_ext, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Produces {"general":1,"chatid":...,"courseInfo":{...}}, with the course embedded as a nested
     * object rather than a string. On a JSON error it returns the empty string.
     */
    @Override
    protected String buildChatExtJson() {
        String extStr = "";
        try {
            JSONObject extJson = new JSONObject();
            extJson.put("general", 1);
            extJson.put("chatid", chatId);
            String courseInfoJsonStr = JsonHelper.getInstance().toJson(chatCourseInfo);
            JSONObject courseInfoJson = new JSONObject(courseInfoJsonStr);
            extJson.put("courseInfo", courseInfoJson);
            extStr = extJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extStr;
    }

    /**
     * Same shape as buildChatExtJson plus a "uids" array, returned URL-encoded in UTF-8 as a
     * "data=" form value. Either exception yields the empty string.
     */
    @Override
    protected String buildExtWithUids(JSONArray accounts) {
        try {
            JSONObject extJson = new JSONObject();
            extJson.put("uids", accounts);
            extJson.put("general", 1);
            extJson.put("chatid", chatId);
            String courseInfoJsonStr = JsonHelper.getInstance().toJson(chatCourseInfo);
            JSONObject courseInfoJson = new JSONObject(courseInfoJsonStr);
            extJson.put("courseInfo", courseInfoJson);
            String ext = extJson.toString();
            return "data=" + URLEncoder.encode(ext, "utf-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reflects the current flag, which checkTeacherRole may switch to true after the screen has
     * opened. Command handling reads it each time a message arrives.
     */
    @Override
    public boolean isTeacherRole() {
        return chatCourseInfo.isTeacher();
    }

    /**
     * 检查当前用户在此班级中是否是老师
     */
    private void checkTeacherRole() {
        // Already-teacher users skip the request. The background result can only raise the flag to
        // teacher, never lower it.
        if (chatCourseInfo.isTeacher()) {
            return;
        }
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                // Requests the class member list and reads isteacher from the first member only.
                String apiUrl = ApiUrls.getClassMembersUrl(CourseChatActivity.this, chatCourseInfo.classid);
                String json = HttpUtils.get(apiUrl);
                if (!StringUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONArray classMembers = jsonObject.optJSONArray("data");
                        // A missing "data" array makes this line throw inside the try, so, like an
                        // empty response or an empty array, it ends with a result of 0.
                        if (classMembers.length() > 0) {
                            return classMembers.optJSONObject(0).optInt("isteacher");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer isTeacher) {
                // Only the values 1 and 3 promote the user to teacher. Any other value leaves the
                // flag unchanged.
                if (isTeacher == 1 || isTeacher == 3) {
                    chatCourseInfo.setIsTeacher(true);
                }
            }

        };
        // Runs on the shared taskExecutor and not the default serial executor.
        task.executeOnExecutor(taskExecutor);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        coursePerson = null;
        ChatAppHost chatApp = (ChatAppHost) getApplication();
        chatApp.unregisterStateListener(courseStateListener);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void saveLiveCourseInfo(String liveJson) {
        super.saveLiveCourseInfo(liveJson);
        // Stores the course JSON under "sp_live_course_info" next to whatever the base class saves
        // for the live session.
        PrefsUtils.put(this, "sp_live_course_info", (Object) JsonHelper.getInstance().toJson(chatCourseInfo));
    }

    @Override
    public void onClick(View v) {
        // A tap on either title opens the course space, as the teacher or student view, and does
        // not reach the base handler.
        if (v == leftTitle || v == titleView) {
            // 打开课程空间

            if (chatCourseInfo.isTeacher()) {
                FanyaNavigator.openTeacherCourse(this, JsonHelper.getInstance().toJson(chatCourseInfo));
            } else {
                FanyaNavigator.openStudentCourse(this, JsonHelper.getInstance().toJson(chatCourseInfo));
            }
            return;
        }
        super.onClick(v);
    }

    private void loadOpenClassInfo(ChatCourseInfo chatCourseInfo) {
        // Destroying before initLoader forces a new DataLoader with the fresh URL. Otherwise the
        // loader with this id would be reused and its last result delivered again.
        getSupportLoaderManager().destroyLoader(COURSE_LOADER_ID);
        LoginManager.getInstance(this).getUserInfo();
        Bundle bundle = new Bundle();
        // The first format argument is the empty string, and the chat id is the second.
        String apiUrl = String.format(AppUrls.getChatInfoUrl(), "", chatCourseInfo.getChatid());
        bundle.putString("apiUrl", apiUrl);
        getSupportLoaderManager().initLoader(COURSE_LOADER_ID, bundle, new CourseLoaderCallbacks());
    }

    /**
     * Runs on the loader's background thread. When status is 1, it parses "data" into an
     * OpenClassInfo and stores it as the result data; the status is recorded whether or not data
     * was present. On a JSON error, neither status nor data is set, so handleResult sees the
     * Result's prior status.
     */
    public class OpenClassInfoLoadListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            try {
                String rawData = result.getRawData();
                JSONObject object = new JSONObject(rawData);
                int status = object.optInt("status");
                if (status == 1) {
                    JSONObject info = object.optJSONObject("data");
                    if (info != null) {
                        OpenClassInfo classInfo = (OpenClassInfo) JsonHelper.getInstance().fromJson(info.toString(), OpenClassInfo.class);
                        result.setData(classInfo);
                    }
                }
                result.setStatus(status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Tears down the lesson. It removes the given fragment plus every WebAppViewerFragment and
     * ScreenFragment, using commitAllowingStateLoss so it still works after state has been saved.
     * It then marks the screen as finishing with nothing shown, posts ChatStatusEvent(2), opens a
     * pending PPT sync page, and ends a live session with push type -1 if one was started.
     */
    public void removeFragmentAndReset(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f != null && (f instanceof WebAppViewerFragment || f instanceof ScreenFragment)) {
                    fm.beginTransaction().remove(f).commitAllowingStateLoss();
                }
            }
        }
        activityFinishing = true;
        fragmentShown = false;
        EventBus.getDefault().post(new ChatStatusEvent(2));
        if (pendingPptSync) {
            pendingPptSync = false;
            openSyncPptPage();
        }
        if (liveParams != null) {
            liveWindow.onBackKey(-1);// 退出直播
        }
    }

    /**
     * Opens the PPT sync page for this class and course in WebAppViewerActivity with the client
     * tool enabled, waiting for a result.
     */
    private void openSyncPptPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getPptUrl(this,
                chatCourseInfo.getClassid(),
                chatCourseInfo.getCourseid()));
        params.setUseClientTool(1);
        params.setTitle(getString(R.string.attach_sync_ppt));
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65320);
    }

    @Override
    public void onBackPressed() {
        // While a lesson fragment is shown, back never leaves directly. A ProjectorFragment goes
        // to the live exit options, and any other fragment asks for confirmation and then leaves
        // the lesson as a student.
        if (fragmentShown && pptFragment != null) {
            final ConfirmDialog dialog = new ConfirmDialog(this);
            // 判断当前是否为投屏界面
            if (StringUtils.isEqual(pptFragment.getClass().getName(), ProjectorFragment.class.getName())) {
                showExitLiveDialog();
            } else {
                dialog.setMessage(getString(R.string.course_screen_isexitcourse)).setPositiveButton(R.string.dialog_confirm_button,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishLesson(false, -1);
                            }
                        }).setNegativeButton(R.string.dialog_cancel_button, null);
                dialog.show();
            }
        } else {
            // Leaving with no lesson shown clears activityFinishing before the base class handles
            // back.
            activityFinishing = false;
            super.onBackPressed();
        }
    }

    /**
     * 弹出确认退出直播对话框
     */
    public void showExitLiveDialog() {
        // With no live session, or a live status of 4, only the plain end dialog appears.
        // Confirming it hides the live window and restarts the projector.
        if (liveParams == null || (liveParams != null && liveParams.getLivestatus() == 4)) {
            showOverSmartCourseDialog();
            return;
        }
        ScreenOptionDialog screenOptionDialog = new ScreenOptionDialog(this);
        screenOptionDialog.setAnchorView(syncButton);
        // Option one ends the live session with push type 1 and option two with push type 0, both
        // through finishLesson.
        screenOptionDialog.setOptionListener(new ScreenOptionDialog.OptionListener() {

            @Override
            public void onOptionOne() {
                finishLesson(true, 1);
            }

            @Override
            public void onOptionTwo() {
                finishLesson(true, 0);
            }
        });
        screenOptionDialog.show();
    }

    private void showOverSmartCourseDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(getString(R.string.course_screen_isoversmartcourse)).setPositiveButton(R.string.dialog_confirm_button,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeLiveAndPpt();
                    }
                }).setNegativeButton(R.string.dialog_cancel_button, null);
        dialog.show();
    }

    /**
     * With endLive, a pushType other than -1 is passed to liveWindow.onBackKey, and -1 does
     * nothing. Without endLive, the current lesson is remembered as skipped, the fragment is torn
     * down and an exit command is sent. For example, finishLesson(false, -1) after student lesson
     * 7 keeps 7 out of later loads.
     */
    public void finishLesson(boolean endLive, int pushType) {
        if (endLive) {
            // 结束并发给班级
            if (pushType != -1) {
                liveWindow.onBackKey(pushType);// 结束直播并推送给学生
            }
        } else {
            skippedLessonIds.add(currentLessonId);
            removeFragmentAndReset(pptFragment);
            sendExitCourseCmd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The live window pauses and resumes with the activity lifecycle.
        liveWindow.onResumeLive();
    }

    @Override
    protected void onPause() {
        super.onPause();
        liveWindow.onPauseLive();
    }

    /**
     * 开课事件
     * 
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openLessonActive(LessonOpenEvent event) {
        // The flag is set and the skipped set cleared before reloading, so the coming result takes
        // the event branch and can show lessons the student skipped earlier.
        lessonOpenRequested = true;
        skippedLessonIds.clear();
        pendingCourse = event.getCourse();
        loadOpenClassInfo(chatCourseInfo);
    }

    private void openCourseWebPage(final AttChatCourse courseObj, final boolean isRestartLesson) {
        // Returns on a rapid repeat tap or an empty URL.
        if (CommonUtils.isFastClick()) {
            return;
        }

        String url = courseObj.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String loginParams = ApiUrls.getLoginParams(this);
        String uid = LoginManager.getInstance(this).getUid();
        // A separator is appended first, so the parameters below can be added without checking.
        // For example, "page" becomes "page?" and "page?a=1" becomes "page?a=1&".
        if (url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }
        if (courseObj.getCourseInfo() != null) {
            String orgClassId = courseObj.getCourseInfo().classid;
            // An empty class id or "0" leaves the URL alone. An empty classId value is filled in
            // place, and a missing one is appended. For example, "page?classId=&x=1&" with class
            // id 55 becomes "page?classId=55&x=1&".
            if (!StringUtils.isEmpty(orgClassId) && !"0".equals(orgClassId)) {
                if (url.contains("classId=&")) {
                    url = url.replace("classId=", "classId=" + orgClassId);
                } else if (!url.contains("classId=")) {
                    url = url + "classId=" + orgClassId + "&";
                }
            }
        }

        // Login parameters are always appended. The uid is appended only when absent, or filled in
        // when the URL has an empty "uid=&".
        url = url + "" + loginParams + "&";
        if (!url.contains("uid=")) {
            url += "uid=" + uid;
        } else if (url.contains("uid=&")) {
            url = url.replace("uid=&", "uid=" + uid + "&");
        }
        url += "" + (isRestartLesson ? "" : "");

        // Opens WebAppCommonViewer with the course's toolbar type and the course chat type. No
        // result is awaited.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setToolbarType(courseObj.getToolbarType());
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        intent.putExtra(ChatExtraKeys.EXTRA_CHAT_TYPE, ChatExtraKeys.CHAT_TYPE_COURSE);
        startActivity(intent);
    }

    @Override
    protected void stopPptOnLeave() {
        // The PPT controller is stopped only while a lesson fragment is shown, and then the base
        // teardown runs.
        if (fragmentShown && pptFragment != null) {
            pptController.stop();
        }
        super.stopPptOnLeave();
    }

    @Override
    protected void restartLesson() {
        // During a shown lesson, confirming sets pendingPptSync, so the sync page opens after the
        // teardown. With no lesson shown, the sync page opens right away.
        if (fragmentShown && pptFragment != null) {
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage("课程正在上课中，确认重新开始上课？").setPositiveButton(R.string.dialog_confirm_button,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pendingPptSync = true;
                            ((ProjectorFragment) pptFragment).restart();
                        }
                    }).setNegativeButton(R.string.dialog_cancel_button, null);
            dialog.show();
        } else {
            openSyncPptPage();
        }
    }

    /**
     * 老师开始上课时，显示课堂直播
     */
    public void showLiveWindow(String liveInfo) {
        // A blank live JSON does nothing, so callers can pass whatever the server sent.
        if (StringUtils.isBlank(liveInfo)) {
            return;
        }
        liveParams = JsonHelper.getInstance().fromJson(liveInfo, LiveParams.class);
        liveWindow.setVisibility(View.VISIBLE);
        liveWindow.startLive(liveInfo, null);
        liveWindow.setLeftButtonVisible(View.GONE);
        // Starts small, aligned right and 240 dp from the top. The live window is the drag target
        // until enlargeLiveWindow hands dragging to the ppt container.
        liveWindow.setWindowStyle(WindowStyle.SMALL);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) liveWindow.getLayoutParams();
        if (params != null) {
            params.topMargin = DisplayUtils.dpToPx(this, 240);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            liveWindow.setLayoutParams(params);
        }
        liveDragLayout.setDragEnable(true);
        liveDragLayout.setDragView(liveWindow);
        liveWindow.setWindowClickListener(new LiveController.WindowClickListener() {
            @Override
            public void onWindowClick(WindowStyle windowStyle) {
                // A click enlarges only from small mode. Going back happens through a touch on the
                // ppt container or through enlargeLiveWindow when not in small mode.
                if (liveWindowSizeMode == 1) {
                    enlargeLiveWindow();
                }
            }
        });
        liveWindow.setOnClassRoomLiveCallback(new ClassRoomLiveCallback() {
            @Override
            public void onWindowChanged(WindowStyle windowStyle, int windowLeftMargin, int windowTopMargin) {

            }

            @Override
            public void onExitRequested() {
                showExitLiveDialog();
            }

            @Override
            public void onCloseRequested() {
                closeLiveAndPpt();
            }
        });
        refreshChatLayout();
    }

    private void closeLiveAndPpt() {
        liveWindow.setVisibility(View.GONE);
        ((ProjectorFragment) pptFragment).restart();
        // Clearing lessonBegun stops courseStateListener from sending enter and exit commands for
        // this lesson.
        lessonBegun = false;
    }

    /**
     * Sends an enter command to the group with the sender's real name under the "defalutName"
     * attribute. handleCmdMessage reads the same key, so both spellings must match.
     */
    public void sendEnterCourseCmd() {
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody body = new EMCmdMessageBody("CMD_ENTER_INTO_COURSE");
        cmdMsg.addBody(body);
        String realName = LoginManager.getInstance(CourseChatActivity.this).getUserInfo().getRealName();
        cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
        cmdMsg.setAttribute("defalutName", realName);
        cmdMsg.setTo(chatId);
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);
    }

    public void sendExitCourseCmd() {
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody body = new EMCmdMessageBody("CMD_EXIT_COURSE");
        cmdMsg.addBody(body);
        String realName = LoginManager.getInstance(CourseChatActivity.this).getUserInfo().getRealName();
        cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
        cmdMsg.setAttribute("defalutName", realName);
        cmdMsg.setTo(chatId);
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);
    }

    /**
     * On a teacher's copy, enter and exit commands become saved tip messages of type 2 and type 3
     * naming the sender, and the list is then refreshed. Students ignore both. Only enter commands
     * are checked with isValidCmd. Every other action goes to the base handler.
     */
    @Override
    protected void handleCmdMessage(EMMessage msg) {
        String action = ((EMCmdMessageBody) msg.getBody()).action();
        if ("CMD_ENTER_INTO_COURSE".equals(action)) {
            // 进入班级
            if (!isValidCmd(msg)) {
                return;
            }
            if (isTeacherRole()) {
                ChatMessageTip messageTip = new ChatMessageTip();
                messageTip.setType(2);
                messageTip.setShowUserId(msg.getFrom());
                messageTip.setShowDefaultUserName(msg.getStringAttribute("defalutName", null));
                ChatManager.saveMessage(MessageTipBuilder.build(msg, messageTip));
                refreshMessages();
            }
        } else if ("CMD_EXIT_COURSE".equals(action)) {
            // 退出班级
            if (isTeacherRole()) {
                ChatMessageTip messageTip = new ChatMessageTip();
                messageTip.setType(3);
                messageTip.setShowUserId(msg.getFrom());
                messageTip.setShowDefaultUserName(msg.getStringAttribute("defalutName", null));
                ChatManager.saveMessage(MessageTipBuilder.build(msg, messageTip));
                refreshMessages();
            }
        } else {
            super.handleCmdMessage(msg);
        }

    }

    private void joinChatGroupIfNeeded() {
        // Only the group-course chat type joins. The join happens in the background and only when
        // ChatManager has no record of the group; a failure is only logged.
        if (chatType == ChatExtraKeys.CHAT_TYPE_GROUP_COURSE) {
            AsyncTask task = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    if (!ChatManager.getInstance(getApplicationContext()).hasGroup(chatId)) {
                        try {
                            EMClient.getInstance().groupManager().joinGroup(chatId);
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }
            };
            task.executeOnExecutor(taskExecutor);
        }

    }

    /**
     * Posts a "members" parameter whose single entry is this user's login parameters to the group
     * URL. On a result of 1 or 2, it fetches the group from the chat service and saves it through
     * ChatManager. It runs on AsyncTask's default executor rather than taskExecutor.
     */
    public void fetchCourseGroup(final String groupId) {
        List<String> keys = new ArrayList<String>();
        List<Object> vals = new ArrayList<Object>();

        keys.add("members");
        JSONArray arr = new JSONArray();
        String loginParams = ApiUrls.getLoginParams(this);
        arr.put(loginParams);
        vals.add(arr);

        final ArrayList requestParams = ApiUrls.buildParams(keys.toArray(new String[] {}),
                vals.toArray(new Object[] {}));

        final String url = ApiUrls.getGroupUrl(groupId);
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                String response = HttpUtils.getWithParams(url, requestParams);
                if (!StringUtils.isEmpty(response)) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        int result = obj.optInt("result", 0);
                        if (result == 1 || result == 2) {
                            EMGroup group = ChatManager.fetchGroup(groupId);
                            ChatManager.saveGroup(group);
                            return group;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        };
        task.execute();
    }

    private final class CourseLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            handleResult(loader, result);
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The args bundle carries the "apiUrl" set in loadOpenClassInfo, and the listener
            // parses the response off the main thread before onLoadFinished.
            DataLoader loader = new DataLoader(CourseChatActivity.this, args);
            loader.setOnCompleteListener(new OpenClassInfoLoadListener());
            return loader;

        }

        /**
         * Destroys the loader first so the next load refetches. A status other than 1, or missing
         * data, clears lessonBegun. Otherwise it branches on lessonOpenRequested and on whether
         * the open class's uid matches this user, which makes them its teacher.
         */
        public void handleResult(Loader<Result> loader, Result result) {
            int status = result.getStatus();
            getSupportLoaderManager().destroyLoader(loader.getId());
            if (status == 1) {
                String currentUserUid = LoginManager.getInstance(CourseChatActivity.this).getUid();
                OpenClassInfo entity = (OpenClassInfo) result.getData();
                if (entity != null) {
                    // lessonBegun follows isbegins before any branch runs, even when nothing is
                    // shown.
                    if (entity.getIsbegins() == 1) {
                        lessonBegun = true;
                    } else {
                        lessonBegun = false;
                    }
                    FragmentManager fm = getSupportFragmentManager();
                    Bundle bundle = new Bundle();
                    // Event branch: the teacher of the open class gets the course page. A student
                    // gets the lesson only when the event's aid equals the open lesson's bsid;
                    // otherwise the event's course page opens.
                    if (lessonOpenRequested) {
                        lessonOpenRequested = false;
                        if (StringUtils.isEqual(currentUserUid, entity.getUid())) {
                            // 是老师,直接打开网页
                            openCourseWebPage(pendingCourse, true);
                        } else {
                            if (entity.getBsid() == pendingCourse.getAid()) {
                                if (!fragmentShown) {
                                    // A sxs of 0 embeds a SlideFragment and marks the lesson as
                                    // shown. Any other value starts StudentPPTActivity and leaves
                                    // fragmentShown false. The live window is tried in both cases.
                                    if (entity.getSxs() == 0) {
                                        // slide
                                        fragmentShown = true;
                                        currentLessonId = entity.getBsid();
                                        bundle.putInt("", entity.getBsid());
                                        bundle.putInt("", entity.getSffxs());
                                        bundle.putString("clazzid", entity.getClazzid());
                                        bundle.putInt("", entity.getId());
                                        pptFragment = SlideFragment.newInstance(bundle);
                                        fm.beginTransaction().add(R.id.ppt_container, pptFragment).commitAllowingStateLoss();
                                    } else {
                                        // h5ppt
                                        Intent intent = new Intent(CourseChatActivity.this, StudentPPTActivity.class);
                                        intent.putExtra("", entity.getBsid());
                                        intent.putExtra("clazzid", entity.getClazzid());
                                        intent.putExtra("", entity.getId());
                                        intent.putExtra("", entity.getSffxs());
                                        intent.putExtra("toChatUsername", chatId);
                                        intent.putExtra("chatCourseInfo", chatCourseInfo);
                                        startActivity(intent);
                                    }
                                    String liveInfo = entity.getLiveData();
                                    showLiveWindow(liveInfo);
                                }
                            } else {
                                // 收到开课消息的时候，活动id和老师正在开的活动id不相等
                                openCourseWebPage(pendingCourse, false);
                            }
                        }
                    } else {
                        // Plain resume branch: it runs only while no fragment is shown. The
                        // teacher gets a ProjectorFragment, with live when synLive is 1, and a
                        // student gets the slide or H5 view unless the lesson is skipped.
                        if (!fragmentShown) {
                            // 根据是不是老师 uid
                            if (StringUtils.isEqual(currentUserUid, entity.getUid())) {
                                // 上课时,打开投屏界面
                                if (entity.getSynLive() == 1) {

                                    String liveInfo = entity.getLiveData();
                                    showLiveWindow(liveInfo);
                                }
                                CourseProjectorScreenInfo courseProjectorScreenInfo = new CourseProjectorScreenInfo();
                                courseProjectorScreenInfo.setFilepath(entity.getFilepath());
                                courseProjectorScreenInfo.setFiletype(entity.getFiletype());
                                courseProjectorScreenInfo.setSfdp(entity.getSfdp());
                                courseProjectorScreenInfo.setSffxs(entity.getSffxs());
                                fragmentShown = true;
                                bundle.putInt("", entity.getBsid());
                                bundle.putInt("", entity.getId());
                                bundle.putParcelable("courseProjectorSreenInfo", courseProjectorScreenInfo);
                                pptFragment = ProjectorFragment.newInstance(bundle);
                                fm.beginTransaction().add(R.id.ppt_container, pptFragment).commitAllowingStateLoss();
                            } else {
                                currentLessonId = entity.getBsid();
                                // For example, after a student leaves lesson 7, a reload with bsid
                                // 7 shows nothing. The same reload with openMissionRequested true
                                // shows it again.
                                boolean canSkip = openMissionRequested ? false : skippedLessonIds.contains(currentLessonId);
                                if (!canSkip) {
                                    if (entity.getSxs() == 0) {
                                        // slide
                                        if (entity.getSynLive() == 1) {
                                            // The live window starts for a student slide lesson
                                            // only when synLive is 1 and the screen is not marked
                                            // finishing.
                                            if (!activityFinishing) {
                                                String liveInfo = entity.getLiveData();
                                                showLiveWindow(liveInfo);
                                            }
                                        }
                                        fragmentShown = true;
                                        bundle.putInt("", entity.getBsid());
                                        bundle.putString("clazzid", entity.getClazzid());
                                        bundle.putInt("", entity.getId());
                                        bundle.putInt("", entity.getSffxs());
                                        pptFragment = SlideFragment.newInstance(bundle);
                                        fm.beginTransaction().add(R.id.ppt_container, pptFragment).commitAllowingStateLoss();
                                    } else {
                                        // h5
                                        Intent intent = new Intent(CourseChatActivity.this, StudentPPTActivity.class);
                                        intent.putExtra("chatCourseInfo", chatCourseInfo);
                                        intent.putExtra("", entity.getBsid());
                                        intent.putExtra("clazzid", entity.getClazzid());
                                        intent.putExtra("", entity.getId());
                                        intent.putExtra("", entity.getSffxs());
                                        intent.putExtra("toChatUsername", chatId);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                    }

                } else {
                    // 没有这个班的开课信息
                    lessonBegun = false;
                    // A status of 1 without class data still honours a pending lesson open by
                    // opening its course page, with the restart flag false.
                    if (lessonOpenRequested && pendingCourse != null) {
                        lessonOpenRequested = false;
                        openCourseWebPage(pendingCourse, false);
                    }
                }
            } else {
                // Any non-1 status, including a response that failed to parse, counts as no lesson
                // in progress.
                lessonBegun = false;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

    }

    /**
     * Only students in a begun lesson they have not skipped announce themselves: entering when the
     * app comes to the foreground and exiting when it goes to the background. A background switch
     * that sends nothing drops openMissionRequested, so skipped lessons stay hidden on later
     * loads.
     */
    ChatAppHost.StateListener courseStateListener = new ChatAppHost.StateListener() {
        @Override
        public void onForeground() {
            if (!chatCourseInfo.isTeacher() && !skippedLessonIds.contains(currentLessonId) && lessonBegun) {
                sendEnterCourseCmd();
            }
        }

        @Override
        public void onBackground() {
            if (!chatCourseInfo.isTeacher() && !skippedLessonIds.contains(currentLessonId) && lessonBegun) {
                sendExitCourseCmd();
            } else if (openMissionRequested) {
                openMissionRequested = false;
            }
        }
    };

    /**
     * 课程内容侧滑触屏 当处于小直播窗口的时候，点击窗口恢复直播窗口大小
     */
    private View.OnTouchListener pptTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Reports the touch as consumed only for a down on the ppt container while the live
            // window is enlarged, after restoring it.
            boolean consume = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v == pptContainer) {
                        if (liveWindowState == 1) {
                            restoreLiveWindow();
                            consume = true;
                        }
                    }
                    break;
            }
            return consume;
        }
    };

    /**
     * 放大liveWindow，并把ppt界面缩成小窗
     */
    private void enlargeLiveWindow() {
        // The live window's index, taken before the container is removed, is where the container
        // is re-added below, which decides which of the two draws over the other.
        int pptIndex = liveDragLayout.indexOfChild(liveWindow);
        liveDragLayout.removeView(pptContainer);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pptContainer.getLayoutParams();
        bigLiveSizes = new int[] {
                480, 640
        };
        smallLiveSizes = new int[] {
                360, 480
        };

        int liveWindowPadding = DisplayUtils.dpToPx(this, 240);
        // 根据分辨率换算一次
        screenHeight = getResources().getDisplayMetrics().heightPixels;// 获取分辨率
        // Pixel height picks the small size and top margin. At 960 or less: 180x240 and 120 dp. At
        // 1280 or less: 270x360 and 270 dp. At 1920 or less: the 360x480 defaults and 240 dp.
        // Above that: 450x600 and 750 dp. The sizes are raw pixels; only the margin goes through
        // dpToPx.
        if (screenHeight <= 960) {
            bigLiveSizes = new int[] {
                    240, 320
            };
            smallLiveSizes = new int[] {
                    180, 240
            };
            liveWindowPadding = DisplayUtils.dpToPx(this,
                    (int) (smallLiveSizes[1] * 0.5));
        } else if (screenHeight <= 1280) {
            bigLiveSizes = new int[] {
                    360, 480
            };
            smallLiveSizes = new int[] {
                    270, 360
            };
            liveWindowPadding = DisplayUtils.dpToPx(this,
                    (int) (smallLiveSizes[1] * 0.75));
        } else if (screenHeight <= 1920) {
        } else {
            bigLiveSizes = new int[] {
                    600,
                    800
            };
            smallLiveSizes = new int[] {
                    450,
                    600
            };
            liveWindowPadding = DisplayUtils.dpToPx(this, (int) (smallLiveSizes[1] * 1.25));
        }
        if (liveWindowSizeMode == 1) {// 放大
            if (params != null) {
                // The ppt container shrinks to the small size at the right edge and becomes the
                // drag target, while the live window moves to the top in the NORMAL style. Both
                // mode fields flip so the next container touch restores.
                params.width = smallLiveSizes[0];
                params.height = smallLiveSizes[1];
                params.topMargin = liveWindowPadding;
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                pptContainer.setLayoutParams(params);
            }

            liveDragLayout.addView(pptContainer, pptIndex);
            liveDragLayout.setDragView(pptContainer);
            liveDragLayout.setDragEnable(true);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) liveWindow.getLayoutParams();
            if (params2 != null) {
                params2.topMargin = 0;
                liveWindow.setLayoutParams(params2);
            }
            liveWindow.setWindowStyle(WindowStyle.NORMAL);
            liveWindowSizeMode = 0;
            liveWindowState = 1;// ppt show;
        } else {// 缩小
            restoreLiveWindow();
        }
    }

    /**
     * 恢复liveWindow,且显示下面的ppt界面
     */
    public void restoreLiveWindow() {
        int pptIndex = liveDragLayout.indexOfChild(liveWindow);
        liveDragLayout.removeView(pptContainer);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) liveWindow.getLayoutParams();
        if (params2 != null) {
            params2.topMargin = DisplayUtils.dpToPx(this, 240);
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        }
        liveWindow.setWindowStyle(WindowStyle.SMALL);
        liveWindow.setLayoutParams(params2);
        liveDragLayout.addView(pptContainer, pptIndex);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pptContainer.getLayoutParams();
        if (params != null) {
            params.topMargin = 0;
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = DisplayUtils.dpToPx(this, 240);
            pptContainer.setLayoutParams(params);
        }
        liveDragLayout.setDragView(liveWindow);
        liveDragLayout.setDragEnable(true);
        liveWindowSizeMode = 1;// small
        liveWindowState = 0;
    }

    /**
     * Returns 0 while the ppt is full size and 1 while the live window is enlarged.
     */
    public int getLiveWindowState() {
        return liveWindowState;
    }

    @Override
    protected void loadHistoryMessages() {
        // Only an empty local conversation loads attachments. Each one is saved as a message from
        // the course pseudo-user, and the list is reloaded once after all are saved. A null result
        // saves and reloads nothing.
        int messageCount = conversation.getAllMessages().size();
        if (messageCount == 0) {
            // 加载班级消息
            attachmentManager.loadAttachments(chatId, new TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    List<Attachment> attachments = (List<Attachment>) result;
                    if (attachments != null) {
                        for (Attachment attachment : attachments) {
                            EMMessage attachmentMessage = buildAttachmentMessage(
                                    CourseChatActivity.COURSE_USER_ID,
                                    attachment);
                            ChatManager.saveMessage(attachmentMessage);
                        }
                        messageLoader.reloadMessages();
                    }
                }
            });
        }
    }
}
