/*
 * Describes a cloud-stored attachment by its remote URL, size text and name, and lets Android pass
 * it between components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * three strings in the same order, or the fields swap on the receiving side.
 */
package com.elnoren.email.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 和云存储相关的附件的内容
 */
public class EmailYunAtt implements Parcelable {
    /**
     * 云附件的远程URL地址
     */
    public String remoteURl;
    /**
     * 云附件的远程大小
     */
    public String attachSize;
    /**
     * 云附件的远程名称
     */
    public String attachName;

    public String getRemoteURl() {
        return remoteURl;
    }

    public void setRemoteURl(String remoteURl) {
        this.remoteURl = remoteURl;
    }

    public String getAttachSize() {
        return attachSize;
    }

    public void setAttachSize(String attachSize) {
        this.attachSize = attachSize;
    }

    public String getAttachName() {
        return attachName;
    }

    public void setAttachName(String attachName) {
        this.attachName = attachName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads back in exactly this order, so a new field must be added at
        // the same position in both places.
        dest.writeString(this.remoteURl);
        dest.writeString(this.attachSize);
        dest.writeString(this.attachName);
    }

    public EmailYunAtt() {
    }

    protected EmailYunAtt(Parcel in) {
        this.remoteURl = in.readString();
        this.attachSize = in.readString();
        this.attachName = in.readString();
    }

    /**
     * Required by the Parcelable contract; Android uses it to rebuild single instances and arrays
     * of this type.
     */
    public static final Parcelable.Creator<EmailYunAtt> CREATOR = new Parcelable.Creator<EmailYunAtt>() {
        @Override
        public EmailYunAtt createFromParcel(Parcel source) {
            return new EmailYunAtt(source);
        }

        @Override
        public EmailYunAtt[] newArray(int size) {
            return new EmailYunAtt[size];
        }
    };
}
