/*
 * Holds one attachment of many possible kinds, tagged by attachmentType. ForwardHelper2 builds one
 * by setting a type and the matching att_ field and leaving the others null, and
 * getAttachmentFromJson builds one from a message's JSON. It crosses screens as a Parcelable: the
 * Parcelable members are written with writeParcelable and the rest with writeSerializable.
 * getTypeLabel turns it into a chat label.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.meeting.AttMeeting;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.resource.AttResource;
import com.fanzhou.common.JsonHelper;

import java.io.Serializable;

/**
 * Something attached to a message, note or topic; attachmentType says which of the att_ objects it carries (1 a topic, 2 a note, 3 a subject, 7 a group, 11 a resource, 15 a course, 18 a cloud-disk file, 25 a web page, 26 a voice clip, 30 a mission, 36 a meeting; a video carries att_video).
 */
public class Attachment implements Parcelable, Serializable {

    /**
     * getTypeLabel reads this, but a non-null att_video takes precedence over it there.
     */
    private int attachmentType;
    private AttSubject att_subject;
    private AttVoice att_voice;
    private AttCloudDiskFile att_clouddisk;
    private AttChatCourse att_chat_course;
    private AttVideo att_video;
    private AttMission att_mission;
    private AttMeeting att_meeting;
    private AttTopic att_topic;
    private AttNote att_note;
    private AttWebPage att_web;
    private AttGroupInfo att_group;
    private AttResource att_resource;

    public Attachment() {
    }

    /**
     * Reads the fields in writeToParcel's order: the int type, seven Parcelables, then five
     * Serializables. Each readParcelable gets its class's loader so the app's class can be found.
     * A null written on one side is read back as null, so att_ fields that were never set stay
     * unset.
     */
    protected Attachment(Parcel in) {
        attachmentType = in.readInt();
        att_subject = in.readParcelable(AttSubject.class.getClassLoader());
        att_voice = in.readParcelable(AttVoice.class.getClassLoader());
        att_clouddisk = in.readParcelable(AttCloudDiskFile.class.getClassLoader());
        att_chat_course = in.readParcelable(AttChatCourse.class.getClassLoader());
        att_mission = in.readParcelable(AttMission.class.getClassLoader());
        att_video = in.readParcelable(AttVideo.class.getClassLoader());
        att_meeting = in.readParcelable(AttMeeting.class.getClassLoader());
        // These five fields go through Java serialization inside the parcel. Each cast relies on
        // writeToParcel having written that same field at this position.
        att_topic = (AttTopic) in.readSerializable();
        att_note = (AttNote) in.readSerializable();
        att_web = (AttWebPage) in.readSerializable();
        att_group = (AttGroupInfo) in.readSerializable();
        att_resource = (AttResource) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the contract with the parcel constructor, so a new field must be added
        // at the same position on both sides.
        dest.writeInt(attachmentType);
        dest.writeParcelable(att_subject, flags);
        dest.writeParcelable(att_voice, flags);
        dest.writeParcelable(att_clouddisk, flags);
        dest.writeParcelable(att_chat_course, flags);
        dest.writeParcelable(att_mission, flags);
        dest.writeParcelable(att_video, flags);
        dest.writeParcelable(att_meeting, flags);
        dest.writeSerializable(att_topic);
        dest.writeSerializable(att_note);
        dest.writeSerializable(att_web);
        dest.writeSerializable(att_group);
        dest.writeSerializable(att_resource);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds Attachments from a parcel. SourceData uses it with createTypedArrayList for its
     * attachment list, and readParcelable finds it for chatAttachment.
     */
    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public AttSubject getAtt_subject() {
        return att_subject;
    }

    public void setAtt_subject(AttSubject att_subject) {
        this.att_subject = att_subject;
    }

    public AttVoice getAtt_voice() {
        return att_voice;
    }

    public void setAtt_voice(AttVoice att_voice) {
        this.att_voice = att_voice;
    }

    public AttCloudDiskFile getAtt_clouddisk() {
        return att_clouddisk;
    }

    public void setAtt_clouddisk(AttCloudDiskFile att_clouddisk) {
        this.att_clouddisk = att_clouddisk;
    }

    public AttChatCourse getAtt_chat_course() {
        return att_chat_course;
    }

    public void setAtt_chat_course(AttChatCourse att_chat_course) {
        this.att_chat_course = att_chat_course;
    }

    public AttVideo getAtt_video() {
        return att_video;
    }

    public void setAtt_video(AttVideo att_video) {
        this.att_video = att_video;
    }

    /** The word a chat shows in brackets for this attachment, e.g. "[语音]". */
    public String getTypeLabel() {
        // Checked before the type switch, so an attachment that carries a video gets the video
        // label whatever attachmentType says.
        if (att_video != null) {
            return "视频";
        }
        // Only types 1, 15 and 26 get their own label. Every other type, such as 18 for a
        // cloud-disk file, gets the generic attachment label.
        switch (attachmentType) {
            case 1:
                return "话题";
            case 15:
                return "课程";
            case 26:
                return "语音";
            default:
                return "附件";
        }
    }

    /** The attachment a message carries as JSON, or null when the JSON is not one. */
    public static Attachment getAttachmentFromJson(String json) {
        // Any RuntimeException from parsing, including Gson's JsonParseException family for
        // malformed JSON, gives null, so callers must check for null rather than catch an
        // exception.
        try {
            return JsonHelper.getInstance().fromJson(json, Attachment.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public AttMission getAtt_mission() {
        return att_mission;
    }

    public AttMeeting getAtt_meeting() {
        return att_meeting;
    }

    public void setAtt_meeting(AttMeeting att_meeting) {
        this.att_meeting = att_meeting;
    }

    public AttTopic getAtt_topic() {
        return att_topic;
    }

    public AttNote getAtt_note() {
        return att_note;
    }

    public void setAtt_note(AttNote att_note) {
        this.att_note = att_note;
    }

    public AttWebPage getAtt_web() {
        return att_web;
    }

    public AttGroupInfo getAtt_group() {
        return att_group;
    }

    public AttResource getAtt_resource() {
        return att_resource;
    }
}
