/*
 * Holds a cloud-disk attachment's fields and lets them pass between components as a Parcel or
 * through Java serialization. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, with isfile carried as one byte. CREATOR is the hook Android uses to
 * rebuild instances from a Parcel. The remaining members are plain getters and setters with no
 * checks.
 */
package com.elnoren.mobile.clouddisk;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A cloud-disk file attached to a message or note (attachment type 18): its name, size in bytes as
 * text, owner and where it lies on the disk.
 */
public class AttCloudDiskFile implements Parcelable, Serializable {

    private String fileId;
    private String resid;
    private String name;
    private String suffix;
    private String size;
    private String fileSize;
    private boolean isfile;
    private String puid;
    private String uid;
    private String author;
    private String parentPath;
    private String downPath;

    public AttCloudDiskFile() {
    }

    /**
     * Reads must follow writeToParcel's order field by field. A new field has to go in at the same
     * position in both methods, or every later field reads shifted data.
     */
    protected AttCloudDiskFile(Parcel in) {
        fileId = in.readString();
        resid = in.readString();
        name = in.readString();
        suffix = in.readString();
        size = in.readString();
        fileSize = in.readString();
        // The flag was written as byte 1 or 0, and any nonzero byte reads back as true.
        isfile = in.readByte() != 0;
        puid = in.readString();
        uid = in.readString();
        author = in.readString();
        parentPath = in.readString();
        downPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileId);
        dest.writeString(resid);
        dest.writeString(name);
        dest.writeString(suffix);
        dest.writeString(size);
        dest.writeString(fileSize);
        // isfile travels as one byte, 1 for true and 0 for false, matching the read in the Parcel
        // constructor.
        dest.writeByte((byte) (isfile ? 1 : 0));
        dest.writeString(puid);
        dest.writeString(uid);
        dest.writeString(author);
        dest.writeString(parentPath);
        dest.writeString(downPath);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Android needs a public static CREATOR on a Parcelable to rebuild it. It builds single
     * instances through the Parcel constructor and sizes arrays when a Parcel holds several.
     */
    public static final Creator<AttCloudDiskFile> CREATOR = new Creator<AttCloudDiskFile>() {
        @Override
        public AttCloudDiskFile createFromParcel(Parcel in) {
            return new AttCloudDiskFile(in);
        }

        @Override
        public AttCloudDiskFile[] newArray(int size) {
            return new AttCloudDiskFile[size];
        }
    };

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * The getter keeps the field's own name, isfile, while CloudDiskFile1's matching getter is
     * isIsfile.
     */
    public boolean isfile() {
        return isfile;
    }

    public void setIsfile(boolean isfile) {
        this.isfile = isfile;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getDownPath() {
        return downPath;
    }

    public void setDownPath(String downPath) {
        this.downPath = downPath;
    }
}
