/*
 * Carries a cloud-disk file's fields and can travel as a Parcelable in an Intent or Bundle, or go
 * through Java serialization. The Parcel constructor and writeToParcel handle the same ten fields
 * in the same order, which is what lets a written instance be read back. Every field except isfile
 * is a string, size included.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A cloud-disk file as a course resource holds it: id (its object id), name, size, owner and type.
 */
public class YunPan implements Parcelable, Serializable {

    private String id;
    private String name;
    private String size;
    private String suffix;
    private String filetype;
    private boolean isfile;
    private String puid;
    private String parentPath;
    private String downPath;
    /** The file's icon. */
    private String icon;

    public YunPan() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Any field added, removed or
     * reordered must change in both places, or every later field is read into the wrong slot.
     */
    protected YunPan(Parcel in) {
        id = in.readString();
        name = in.readString();
        size = in.readString();
        suffix = in.readString();
        filetype = in.readString();
        // isfile travels as a byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        isfile = in.readByte() != 0;
        puid = in.readString();
        parentPath = in.readString();
        downPath = in.readString();
        icon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(size);
        dest.writeString(suffix);
        dest.writeString(filetype);
        dest.writeByte((byte) (isfile ? 1 : 0));
        dest.writeString(puid);
        dest.writeString(parentPath);
        dest.writeString(downPath);
        dest.writeString(icon);
    }

    /**
     * Zero says the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild YunPan instances from a
     * Parcel. newArray only allocates an empty array of the requested size.
     */
    public static final Creator<YunPan> CREATOR = new Creator<YunPan>() {
        @Override
        public YunPan createFromParcel(Parcel in) {
            return new YunPan(in);
        }

        @Override
        public YunPan[] newArray(int size) {
            return new YunPan[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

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

    public String getIcon() {
        return icon;
    }
}
