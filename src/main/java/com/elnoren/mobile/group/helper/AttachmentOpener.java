/*
 * Chooses an action from the attachment's type and the data it carries. Type 30 with a non-blank
 * mission URL opens that URL in WebAppViewerActivity. Type 15 either starts LaunchLiveActivity
 * with the live parameters as JSON, or opens the course URL. Any other type, or a case whose data
 * is missing or blank, does nothing. One shared instance serves all callers and holds no state.
 */
package com.elnoren.mobile.group.helper;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.live.LaunchLiveActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.StringUtils;

/**
 * Opens what an attachment points at: a mission's (30) page in the app's web viewer; a shared
 * course (15) by its live through the live launcher while the live is on, else by its page.
 */
public class AttachmentOpener {

    private static final AttachmentOpener INSTANCE = new AttachmentOpener();

    public static AttachmentOpener getInstance() {
        return INSTANCE;
    }

    /**
     * The attachment must not be null; its nested mission or course objects are checked before
     * use.
     */
    public void open(Context context, Attachment attachment) {
        if (attachment.getAttachmentType() == 30 && attachment.getAtt_mission() != null
                && !StringUtils.isBlank(attachment.getAtt_mission().getUrl())) {
            openPage(context, attachment.getAtt_mission().getTitle(), attachment.getAtt_mission().getUrl());
        } else if (attachment.getAttachmentType() == 15 && attachment.getAtt_chat_course() != null) {
            AttChatCourse course = attachment.getAtt_chat_course();
            // Live status 1 counts as on here; with status 1 but no live parameters it falls
            // through to the course page.
            if (course.getLiveStatus() == 1 && course.getLiveParams() != null) {
                Intent intent = new Intent(context, LaunchLiveActivity.class);
                intent.putExtra("method", "live");
                intent.putExtra("liveParams", JsonHelper.getInstance().toJson(course.getLiveParams()));
                context.startActivity(intent);
            } else if (!StringUtils.isBlank(course.getUrl())) {
                openPage(context, course.getTitle(), course.getUrl());
            }
        }
    }

    private static void openPage(Context context, String title, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }
}
