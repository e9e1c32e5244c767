/*
 * Maps one file between its remote url, its local path, a check code, a suffix and an object id,
 * so a file fetched once can be found again by any of those keys. VideoPlayHelper looks records up
 * and saves them by object id, then crc, then url. It finds the local copy through localPath or
 * through a cache path derived from the url. Parceling writes and reads the five strings in the
 * same order.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 文件的本地路径，在线路径，文件crc映射
 */
public class FileRelation implements Parcelable {
    private String url;//下载地址
    private String localPath;//本地地址
    /**
     * VideoPlayHelper also stores a video objectId or a random UUID string here when it builds a
     * relation, so the value is not always a checksum.
     */
    private String crc;//文件校验码
    private String suffix;//文件类型标识,例如mp4,doc
    private String objectid;//文件和asset映射

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public FileRelation() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.localPath);
        dest.writeString(this.crc);
        dest.writeString(this.suffix);
        dest.writeString(this.objectid);
    }

    protected FileRelation(Parcel in) {
        this.url = in.readString();
        this.localPath = in.readString();
        this.crc = in.readString();
        this.suffix = in.readString();
        this.objectid = in.readString();
    }

    public static final Creator<FileRelation> CREATOR = new Creator<FileRelation>() {
        @Override
        public FileRelation createFromParcel(Parcel source) {
            return new FileRelation(source);
        }

        @Override
        public FileRelation[] newArray(int size) {
            return new FileRelation[size];
        }
    };
}
