/*
 * Every field has a setter, so the recording's fields and the upload's fields can be set at
 * different times on the same object. As a Parcelable it travels inside an Attachment's parcel as
 * att_voice, and it can also go through Java serialization.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A recorded voice clip: its file, length and size in bytes; once uploaded, its title, type
 * (the file's extension), when it was recorded and where the server keeps it.
 */
public class AttVoice implements Parcelable, Serializable {

    private String localPath;
    private int duration;
    /**
     * A long, so sizes past the int limit of 2147483647 bytes still fit.
     */
    private long size;
    private String url;
    /**
     * objectId and objectId2 are two separate ids, each written and read on its own; nothing here
     * derives one from the other.
     */
    private String objectId;
    private String objectId2;
    private String fileTitle;
    /**
     * A string extension, unrelated to Attachment's numeric attachmentType.
     */
    private String type;
    private long createTime;

    public AttVoice() {
    }

    /**
     * Reads the nine fields in writeToParcel's order and with the same types: duration as an int,
     * size and createTime as longs. Reading size as an int, for example, would leave half of it
     * unread and shift every field after it.
     */
    protected AttVoice(Parcel in) {
        localPath = in.readString();
        duration = in.readInt();
        size = in.readLong();
        url = in.readString();
        objectId = in.readString();
        objectId2 = in.readString();
        fileTitle = in.readString();
        type = in.readString();
        createTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        dest.writeInt(duration);
        dest.writeLong(size);
        dest.writeString(url);
        dest.writeString(objectId);
        dest.writeString(objectId2);
        dest.writeString(fileTitle);
        dest.writeString(type);
        dest.writeLong(createTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Attachment reaches this through readParcelable to rebuild att_voice.
     */
    public static final Creator<AttVoice> CREATOR = new Creator<AttVoice>() {
        @Override
        public AttVoice createFromParcel(Parcel in) {
            return new AttVoice(in);
        }

        @Override
        public AttVoice[] newArray(int size) {
            return new AttVoice[size];
        }
    };

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectId2() {
        return objectId2;
    }

    public void setObjectId2(String objectId2) {
        this.objectId2 = objectId2;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
