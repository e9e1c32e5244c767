/*
 * Hosts a course's mission list together with an attachment menu for creating course activities.
 * onCreate reads the course from the launch extras, adds a MissionFragment to flMission, and wires
 * the add button to show an AttachmentFragment in fl_operation. When an entry is chosen,
 * MissionAttachListener calls an open method that first removes the menu. That method then starts
 * either a native screen (the mission editor or the personal mission library) or a web viewer
 * whose URL is formatted from the course id and the signed-in user's puid. The back key closes the
 * menu before it leaves the activity.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.fanya.common.api.AppUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.editor.ui.MissionEditorActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * 课程任务列表
 */
public class CourseMissionActivity extends BaseActivity {

    /**
     * Tags the result of the mission editor started in openMissionEditor.
     */
    private static final int REQUEST_CODE_EDITOR = 34817;
    /**
     * A single menu instance is reused for every show and remove, so isAdded in onBackPressed
     * tells whether it is on screen.
     */
    private AttachmentFragment attachmentFragment;
    /**
     * Taken from the "course" extra. The open methods read course.id and user fields without null
     * checks, so the activity needs that extra at launch.
     */
    private Course course;
    private UserInfo user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_mission_activity);
        user = LoginManager.getInstance(CourseMissionActivity.this).getUserInfo();
        attachmentFragment = new AttachmentFragment();
        // The same bundle, with type 0 added, goes to both the menu fragment and MissionFragment.
        // With no extras, both get null arguments and course stays null.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            course = args.getParcelable("course");
            args.putInt("type", 0);
        }
        attachmentFragment.setArguments(args);
        attachmentFragment.setAttachmentListener(new MissionAttachListener());
        LinearLayout flAdd = (LinearLayout) findViewById(R.id.mission_add);
        flAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // replace swaps whatever sits in fl_operation for the menu.
                // commitAllowingStateLoss lets this run even after state has been saved, but then
                // the change can be lost if the activity is restored.
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_operation, attachmentFragment).commitAllowingStateLoss();
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        MissionFragment fragment = MissionFragment.newInstance(args);
        // MissionFragment is added once in onCreate. It is guarded by savedInstanceState, so a
        // recreated activity keeps the restored instance.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.flMission, fragment).commitAllowingStateLoss();
        }
    }


    /**
     * Each open method removes the menu first, so it is gone when the user returns. The library
     * receives the whole course as a parcelable, while the web pages get only course.id.
     */
    private void openPersonalLibrary() {
        getSupportFragmentManager().beginTransaction().remove(attachmentFragment).commitAllowingStateLoss();
        Intent intent = new Intent(CourseMissionActivity.this, PersonalMissionLibrary.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Passes only the course id, with from 0 and mode 0. The editor is started through
     * startFragmentForResult so its result comes back under REQUEST_CODE_EDITOR.
     */
    private void openMissionEditor() {
        getSupportFragmentManager().beginTransaction().remove(attachmentFragment).commitAllowingStateLoss();
        Intent intent = new Intent(CourseMissionActivity.this, MissionEditorActivity.class);

        Bundle args = new Bundle();
        args.putString("courseId", course.id);
        args.putInt("from", 0);
        args.putInt("mode", 0);
        intent.putExtras(args);
        startFragmentForResult(intent, REQUEST_CODE_EDITOR);
    }

    /**
     * String.format fills the template's specifiers in order, here with the course id and an empty
     * string. A template needing more arguments than given throws MissingFormatArgumentException,
     * and extra arguments are ignored, so count and order must match each AppUrls template.
     */
    private void openTestMission() {
        getSupportFragmentManager().beginTransaction().remove(attachmentFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(AppUrls.getTestMissionUrl(), course.id, ""));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * The datum and knowledge pages open in FanYaWebAppActivity rather than WebAppCommonViewer.
     * Here the puid is the fourth argument, after the 0.
     */
    private void openDatum() {
        getSupportFragmentManager().beginTransaction().remove(attachmentFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(AppUrls.getDatumUrl(), course.id, "", 0, user.getPuid()));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, FanYaWebAppActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * The puid comes before the trailing 0, the reverse of the order in openDatum.
     */
    private void openKnowledge() {
        getSupportFragmentManager().beginTransaction().remove(attachmentFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(AppUrls.getKnowledgeUrl(), course.id, "", user.getPuid(), 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, FanYaWebAppActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openThesis() {
        getSupportFragmentManager().beginTransaction().remove(attachmentFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(AppUrls.getThesisUrl(), course.id, "", 0, user.getPuid(), ""));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * This page alone opens in WebAppViewerActivity.
     */
    private void openMissionPpt() {
        getSupportFragmentManager().beginTransaction().remove(attachmentFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(AppUrls.getMissionPptUrl(), course.id, "", user.getPuid(), 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openGrade() {
        getSupportFragmentManager().beginTransaction().remove(attachmentFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(AppUrls.getGradeUrl(), course.id, "", 0, user.getPuid(), ""));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openGroupMission() {
        getSupportFragmentManager().beginTransaction().remove(attachmentFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // Passes 1 in the last position, where the similar PPT and sign-in calls pass 0.
        params.setUrl(String.format(AppUrls.getGroupMissionUrl(), course.id, "", user.getPuid(), 1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openSelPerson() {
        getSupportFragmentManager().beginTransaction().remove(attachmentFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(AppUrls.getSelPersonUrl(), course.id, "", 0, user.getPuid(), ""));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openDiscuss() {
        getSupportFragmentManager().beginTransaction().remove(attachmentFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // Six arguments in order: course id, empty string, puid, 2, empty string, 0.
        params.setUrl(String.format(AppUrls.getDiscussMissionUrl(), course.id, "", user.getPuid(), 2, "", 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openPreemptiveAnswer() {
        getSupportFragmentManager().beginTransaction().remove(attachmentFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(AppUrls.getPreemptiveAnswerUrl(), course.id, "", 0, user.getPuid(), ""));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openSignIn() {
        getSupportFragmentManager().beginTransaction().remove(attachmentFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(AppUrls.getSignInUrl(), course.id, "", user.getPuid(), 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openLive() {
        getSupportFragmentManager().beginTransaction().remove(attachmentFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // The live URL is built by ApiUrls.getLiveUrl from the same values instead of by
        // formatting an AppUrls template.
        params.setUrl(ApiUrls.getLiveUrl(course.id, "", user.getPuid(), 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openVoteQuestion() {
        getSupportFragmentManager().beginTransaction().remove(attachmentFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // The only page that also passes the user's id, placed right after the puid.
        params.setUrl(String.format(AppUrls.getVoteQuestionUrl(), course.id, "", user.getPuid(), user.getId(), 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // While the menu is added, back only removes it; a second back then reaches the default
        // handling.
        if (attachmentFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(attachmentFragment).commitAllowingStateLoss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Menu entries are identified by their string resource ids, so each id compared here must be
     * the one AttachmentFragment reports for that entry.
     */
    class MissionAttachListener implements AttachmentFragment.AttachmentListener {
        @Override
        public void onAttachSelected(int attachType) {
            if (attachType == R.string.attach_take_pic) {
            } else if (attachType == R.string.attach_picture) {
            } else if (attachType == R.string.attach_note) {// 笔记
            } else if (attachType == R.string.attach_vote_question) {// vote question
                openVoteQuestion();
            } else if (attachType == R.string.attach_my || attachType == R.string.attach_qa
                    || attachType == R.string.attach_topic) {// 笔记：我的，问答，专题
            } else if (attachType == R.string.attach_live) {
                openLive();
            } else if (attachType == R.string.attach_sign_in) {
                openSignIn();
            } else if (attachType == R.string.attach_preemptive_answer) {
                openPreemptiveAnswer();
            } else if (attachType == R.string.attach_sel_person) {
                openSelPerson();
            } else if (attachType == R.string.attach_red_packet) {
            } else if (attachType == R.string.attach_grouplist || attachType == R.string.attach_wechat) {
            } else if (attachType == R.string.attach_yun_pan) {
            } else if (attachType == R.string.attach_discuss_mission) {
                openDiscuss();
            } else if (attachType == R.string.attach_group_mission) {
                openGroupMission();
            } else if (attachType == R.string.attach_grade) {
                openGrade();
            } else if (attachType == R.string.attach_mission_ppt) {
                openMissionPpt();
            } else if (attachType == R.string.attach_thesis) {
                openThesis();
            } else if (attachType == R.string.attach_knowledge) {
                openKnowledge();
            } else if (attachType == R.string.attach_datum) {
                openDatum();
            } else if (attachType == R.string.attach_test_mission) {
                openTestMission();
            } else if (attachType == R.string.attach_missions) {
                openMissionEditor();
            }
        }

        @Override
        public void onFragmentDismissed() {
            // Removes the menu from fl_operation when the fragment reports that it was dismissed.
            getSupportFragmentManager().beginTransaction().remove(attachmentFragment).commitAllowingStateLoss();
        }

        @Override
        public void onOpenPersonalLibrary() {
            openPersonalLibrary();
        }
    }
}
