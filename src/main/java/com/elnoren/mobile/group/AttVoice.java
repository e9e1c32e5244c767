package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A recorded voice clip: its file, length in seconds and size in bytes.
 */
public class AttVoice implements Parcelable, Serializable {

    private String localPath;
    private int duration;
    private long size;

    public AttVoice() {
    }

    protected AttVoice(Parcel in) {
        localPath = in.readString();
        duration = in.readInt();
        size = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        dest.writeInt(duration);
        dest.writeLong(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
}
