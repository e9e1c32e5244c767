package com.elnoren.mobile.forward;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.elnoren.mobile.group.AttSubject;
import com.elnoren.mobile.group.Attachment;
import com.fanzhou.common.JsonHelper;
import com.google.gson.JsonParseException;

/**
 * Starts forwarding, and turns what a page hands over into an attachment.
 */
public final class ForwardHelper2 {

    /** The attachment type of a subject. */
    private static final int TYPE_SUBJECT = 3;

    private ForwardHelper2() {
    }

    /** Opens the forward screen for what is forwarded. */
    public static void forward(Activity activity, SourceData sourceData) {
        Intent intent = new Intent(activity, ForwardActivity.class);
        intent.putExtra(ForwardActivity.EXTRA_SOURCE_DATA, (Parcelable) sourceData);
        activity.startActivity(intent);
    }

    /**
     * The page's JSON as an attachment of the type (a subject for type 3), or null when it is not
     * such JSON.
     */
    public static Attachment createAttachment(String data, int type) {
        if (type != TYPE_SUBJECT) {
            return null;
        }
        AttSubject subject;
        try {
            subject = JsonHelper.getInstance().fromJson(data, AttSubject.class);
        } catch (JsonParseException e) {
            return null;
        }
        if (subject == null) {
            return null;
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(type);
        attachment.setAtt_subject(subject);
        return attachment;
    }
}
