/*
 * Carries one disk entry's fields through Gson parsing and through Parcel transfer. Gson fills the
 * plain fields by name and skips the transient parent, while writeToParcel and the Parcel
 * constructor move all twelve fields plus parent, in the same order. parent is written as a nested
 * Parcelable, so an entry carries its whole chain of enclosing folders with it, and a null parent
 * is written and read back as null.
 */
package com.elnoren.mobile.clouddisk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file or folder on the cloud disk, as the disk's list answers it (read by Gson) and as screens
 * hand it to each other. resid names it in its owner's disk, objectId names its stored content,
 * size is the byte count as text, and parentPath is a small JSON object such as {"objectId":"x"}.
 */
public class CloudDiskFile1 implements Parcelable {
    private String id;
    private String resid;
    private String name;
    private String size;
    private boolean isfile;
    private boolean isempty;
    private String puid;
    private String objectId;
    private String fileId;
    private String suffix;
    private String parentPath;
    private String downUrl;
    /** The folder the entry was listed in; not part of the server's JSON. */
    private transient CloudDiskFile1 parent;

    public CloudDiskFile1() {
    }

    /**
     * The order here must mirror writeToParcel exactly. Both booleans come back from single bytes,
     * where nonzero means true.
     */
    protected CloudDiskFile1(Parcel in) {
        id = in.readString();
        resid = in.readString();
        name = in.readString();
        size = in.readString();
        isfile = in.readByte() != 0;
        isempty = in.readByte() != 0;
        puid = in.readString();
        objectId = in.readString();
        fileId = in.readString();
        suffix = in.readString();
        parentPath = in.readString();
        downUrl = in.readString();
        // Reads the nested parent recursively, using this class's loader so the class can be
        // found. Each level of the chain adds another full entry to the Parcel.
        parent = in.readParcelable(CloudDiskFile1.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(resid);
        dest.writeString(name);
        dest.writeString(size);
        dest.writeByte((byte) (isfile ? 1 : 0));
        dest.writeByte((byte) (isempty ? 1 : 0));
        dest.writeString(puid);
        dest.writeString(objectId);
        dest.writeString(fileId);
        dest.writeString(suffix);
        dest.writeString(parentPath);
        dest.writeString(downUrl);
        // Writing parent last recurses up the folder chain. For example, an entry with three
        // folders above it writes itself and then three nested entries.
        dest.writeParcelable(parent, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CloudDiskFile1> CREATOR = new Creator<CloudDiskFile1>() {
        @Override
        public CloudDiskFile1 createFromParcel(Parcel in) {
            return new CloudDiskFile1(in);
        }

        @Override
        public CloudDiskFile1[] newArray(int size) {
            return new CloudDiskFile1[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * Gson sets the field directly, so the getter's name has no effect on parsing.
     */
    public boolean isIsfile() {
        return isfile;
    }

    public void setIsfile(boolean isfile) {
        this.isfile = isfile;
    }

    public boolean isIsempty() {
        return isempty;
    }

    public void setIsempty(boolean isempty) {
        this.isempty = isempty;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getParentPath() {
        return parentPath;
    }

    /**
     * Kept as the raw JSON text; nothing here parses it.
     */
    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    /**
     * Entries just parsed by Gson have null here, because the field is transient.
     */
    public CloudDiskFile1 getParent() {
        return parent;
    }

    public void setParent(CloudDiskFile1 parent) {
        this.parent = parent;
    }
}
