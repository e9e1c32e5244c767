package com.elnoren.mobile.group.helper;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.fanzhou.util.StringUtils;

/**
 * Opens what an attachment points at: a mission's (30) page in the app's web viewer.
 */
public class AttachmentOpener {

    private static final AttachmentOpener INSTANCE = new AttachmentOpener();

    public static AttachmentOpener getInstance() {
        return INSTANCE;
    }

    public void open(Context context, Attachment attachment) {
        if (attachment.getAttachmentType() == 30 && attachment.getAtt_mission() != null
                && !StringUtils.isBlank(attachment.getAtt_mission().getUrl())) {
            WebViewerParams params = new WebViewerParams();
            params.setTitle(attachment.getAtt_mission().getTitle());
            params.setUrl(attachment.getAtt_mission().getUrl());
            params.setUseClientTool(1);
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            context.startActivity(intent);
        }
    }
}
