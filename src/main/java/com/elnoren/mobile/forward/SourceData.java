/*
 * Bundles everything a forward may need into one object, which ForwardHelper2 puts into the Intent
 * for the forward screen and which is read back through CREATOR. Most fields travel in the parcel.
 * user never does, while noteInfo and noteBook are transient only for Java serialization and are
 * still written to the parcel. Which fields matter depends on sourceType, which readers such as
 * ForwardHelper2.attachmentsOf switch on.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What is forwarded: its source type (e.g. 2 a note, 3 a video, 10 a notebook, 17 a course chapter,
 * 18 a cloud-disk file) and what it carries: course JSON, a note or notebook, videos, a cloud-disk
 * file, attachments, a web card's resource JSON, a resource, or (source type 9) a chat's attachment.
 */
public class SourceData implements Parcelable, Serializable {

    private int sourceType;
    private String courseJson;
    private ArrayList<ForwardVideoInfo> videoInfoList;
    private CloudDiskFile1 cloudDiskFile;
    private ArrayList<Attachment> attachments;
    private String resWebJson;
    private Resource resource;
    private Attachment chatAttachment;
    /** Who forwards; not carried to the forward screen. */
    private transient UserInfo user;
    /**
     * Transient only for Java serialization: unlike user, it is still written to and read from the
     * parcel, so it does reach the forward screen.
     */
    private transient NoteInfo noteInfo;
    private transient NoteBook noteBook;

    public SourceData() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, and user is absent from
     * both sides. A list written as null comes back null from createTypedArrayList, and a null
     * parcelable comes back null, so fields that were never set stay unset after the trip.
     */
    protected SourceData(Parcel in) {
        sourceType = in.readInt();
        courseJson = in.readString();
        videoInfoList = in.createTypedArrayList(ForwardVideoInfo.CREATOR);
        // Each readParcelable gets the class loader of the expected type, so the app's class can
        // be found when the object is rebuilt.
        cloudDiskFile = in.readParcelable(CloudDiskFile1.class.getClassLoader());
        attachments = in.createTypedArrayList(Attachment.CREATOR);
        resWebJson = in.readString();
        resource = in.readParcelable(Resource.class.getClassLoader());
        chatAttachment = in.readParcelable(Attachment.class.getClassLoader());
        noteInfo = in.readParcelable(NoteInfo.class.getClassLoader());
        noteBook = in.readParcelable(NoteBook.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sourceType);
        dest.writeString(courseJson);
        dest.writeTypedList(videoInfoList);
        dest.writeParcelable(cloudDiskFile, flags);
        dest.writeTypedList(attachments);
        dest.writeString(resWebJson);
        dest.writeParcelable(resource, flags);
        dest.writeParcelable(chatAttachment, flags);
        dest.writeParcelable(noteInfo, flags);
        dest.writeParcelable(noteBook, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SourceData> CREATOR = new Creator<SourceData>() {
        @Override
        public SourceData createFromParcel(Parcel in) {
            return new SourceData(in);
        }

        @Override
        public SourceData[] newArray(int size) {
            return new SourceData[size];
        }
    };

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getCourseJson() {
        return courseJson;
    }

    public void setCourseJson(String courseJson) {
        this.courseJson = courseJson;
    }

    public List<ForwardVideoInfo> getVideoInfoList() {
        return videoInfoList;
    }

    public void setVideoInfoList(List<ForwardVideoInfo> videoInfoList) {
        // Stores a copy, so later changes to the caller's list do not reach this object, and null
        // stays null. The getter, by contrast, hands out the stored list itself.
        this.videoInfoList = videoInfoList == null ? null : new ArrayList<ForwardVideoInfo>(videoInfoList);
    }

    public CloudDiskFile1 getCloudDiskFile() {
        return cloudDiskFile;
    }

    public void setCloudDiskFile(CloudDiskFile1 cloudDiskFile) {
        this.cloudDiskFile = cloudDiskFile;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        // Copies in the same way as setVideoInfoList. ForwardHelper2.forward passes its
        // attachments through here, so the copy is what goes into the Intent, and attachmentsOf
        // treats null and empty alike.
        this.attachments = attachments == null ? null : new ArrayList<Attachment>(attachments);
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }

    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
    }

    public String getResWebJson() {
        return resWebJson;
    }

    public void setResWebJson(String resWebJson) {
        this.resWebJson = resWebJson;
    }

    public Resource getResource() {
        return resource;
    }

    public Attachment getChatAttachment() {
        return chatAttachment;
    }
}
