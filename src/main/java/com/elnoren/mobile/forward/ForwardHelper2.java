package com.elnoren.mobile.forward;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.elnoren.mobile.group.AttSubject;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.NoteInfo;
import com.fanzhou.common.JsonHelper;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts forwarding, and turns what a page hands over into an attachment; ForwardHelper turns the
 * attachments into what a destination takes.
 */
public final class ForwardHelper2 {

    /** The attachment type of a note. */
    private static final int TYPE_NOTE = 2;
    /** The attachment type of a subject. */
    private static final int TYPE_SUBJECT = 3;
    /** The attachment type of a cloud-disk file. */
    private static final int TYPE_CLOUD_FILE = 18;

    private ForwardHelper2() {
    }

    /** Opens the forward screen for what is forwarded. */
    public static void forward(Activity activity, SourceData sourceData) {
        Intent intent = new Intent(activity, ForwardActivity.class);
        intent.putExtra(ForwardActivity.EXTRA_SOURCE_DATA, (Parcelable) sourceData);
        activity.startActivity(intent);
    }

    /** Opens the forward screen for what is forwarded as the type, with its attachments. */
    public static void forward(Activity activity, int sourceType, SourceData sourceData, List<Attachment> attachments,
                               int requestCode) {
        sourceData.setSourceType(sourceType);
        sourceData.setAttachments(attachments);
        Intent intent = new Intent(activity, ForwardActivity.class);
        intent.putExtra(ForwardActivity.EXTRA_SOURCE_DATA, (Parcelable) sourceData);
        activity.startActivityForResult(intent, requestCode);
    }

    /** A cloud-disk file as an attachment of type 18. */
    public static Attachment convertToAttachment(CloudDiskFile1 file) {
        AttCloudDiskFile att = new AttCloudDiskFile();
        att.setFileId(file.getObjectId());
        att.setResid(file.getResid());
        att.setName(file.getName());
        att.setSuffix(file.getSuffix());
        att.setSize(file.getSize());
        att.setIsfile(file.isIsfile());
        att.setPuid(file.getPuid());
        att.setParentPath(file.getParentPath());
        att.setDownPath(file.getDownUrl());
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(TYPE_CLOUD_FILE);
        attachment.setAtt_clouddisk(att);
        return attachment;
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

    /**
     * What is forwarded as attachments: those the source carries, else its note (source type 2),
     * its cloud-disk file (18) or its chapter JSON (17, a subject); empty when it has none of these.
     */
    public static List<Attachment> attachmentsOf(SourceData sourceData) {
        List<Attachment> attachments = new ArrayList<Attachment>();
        if (sourceData.getAttachments() != null && !sourceData.getAttachments().isEmpty()) {
            attachments.addAll(sourceData.getAttachments());
        } else if (sourceData.getSourceType() == 2 && sourceData.getNoteInfo() != null) {
            NoteInfo noteInfo = sourceData.getNoteInfo();
            AttNote attNote = new AttNote();
            attNote.setCid(noteInfo.getCid());
            attNote.setTitle(noteInfo.getTitle());
            Attachment attachment = new Attachment();
            attachment.setAttachmentType(TYPE_NOTE);
            attachment.setAtt_note(attNote);
            attachments.add(attachment);
        } else if (sourceData.getSourceType() == TYPE_CLOUD_FILE && sourceData.getCloudDiskFile() != null) {
            attachments.add(convertToAttachment(sourceData.getCloudDiskFile()));
        } else if (sourceData.getSourceType() == 17) {
            Attachment attachment = createAttachment(sourceData.getCourseJson(), TYPE_SUBJECT);
            if (attachment != null) {
                attachments.add(attachment);
            }
        }
        return attachments;
    }
}
