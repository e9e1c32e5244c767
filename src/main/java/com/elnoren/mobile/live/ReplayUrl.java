/*
 * Holds the m3u8 and mp4 addresses of a replay and can be passed between components as a
 * Parcelable or by Java serialization.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ReplayUrl implements Parcelable, Serializable {

    private String m3u8Url;
    private String mp4Url;

    public ReplayUrl() {
    }

    public String getM3u8Url() {
        return m3u8Url;
    }

    public void setM3u8Url(String m3u8Url) {
        this.m3u8Url = m3u8Url;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public void setMp4Url(String mp4Url) {
        this.mp4Url = mp4Url;
    }

    protected ReplayUrl(Parcel in) {
        // Reads in the same order that writeToParcel writes, mp4Url then m3u8Url. Changing one
        // order without the other swaps the two addresses.
        mp4Url = in.readString();
        m3u8Url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mp4Url);
        out.writeString(m3u8Url);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags.
        return 0;
    }

    public static final Parcelable.Creator<ReplayUrl> CREATOR = new Parcelable.Creator<ReplayUrl>() {
        @Override
        public ReplayUrl createFromParcel(Parcel in) {
            return new ReplayUrl(in);
        }

        @Override
        public ReplayUrl[] newArray(int size) {
            return new ReplayUrl[size];
        }
    };
}
