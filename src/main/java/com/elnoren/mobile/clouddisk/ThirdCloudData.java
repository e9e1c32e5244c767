/*
 * A Parcelable and Serializable holder for three values. The Parcel constructor reads html, size
 * and duration in the same order writeToParcel writes them.
 */
package com.elnoren.mobile.clouddisk;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A recording handed to a page: the html that shows it, its size in bytes and length in seconds.
 */
public class ThirdCloudData implements Parcelable, Serializable {

    private String html;
    private long size;
    private int duration;

    public ThirdCloudData() {
    }

    /**
     * The read order must match writeToParcel exactly, string then long then int, or later values
     * read shifted data.
     */
    protected ThirdCloudData(Parcel in) {
        html = in.readString();
        size = in.readLong();
        duration = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(html);
        dest.writeLong(size);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds instances from a Parcel through this CREATOR and the Parcel constructor.
     */
    public static final Creator<ThirdCloudData> CREATOR = new Creator<ThirdCloudData>() {
        @Override
        public ThirdCloudData createFromParcel(Parcel in) {
            return new ThirdCloudData(in);
        }

        @Override
        public ThirdCloudData[] newArray(int size) {
            return new ThirdCloudData[size];
        }
    };

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
