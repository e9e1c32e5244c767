package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Which live stream a course or message points at.
 */
public class LiveParams implements Parcelable, Serializable {

    private String streamName;
    private String vdoid;

    public LiveParams() {
    }

    protected LiveParams(Parcel in) {
        streamName = in.readString();
        vdoid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(streamName);
        dest.writeString(vdoid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LiveParams> CREATOR = new Creator<LiveParams>() {
        @Override
        public LiveParams createFromParcel(Parcel in) {
            return new LiveParams(in);
        }

        @Override
        public LiveParams[] newArray(int size) {
            return new LiveParams[size];
        }
    };

    public String getStreamName() {
        return streamName;
    }

    public String getVdoid() {
        return vdoid;
    }
}
