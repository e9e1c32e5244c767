/*
 * An empty Parcelable: it has no fields, and its parcel constructor and writeToParcel read and
 * write nothing, so a round trip through a parcel always yields a fresh empty SourceInfo.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a forward is made from.
 */
public class SourceInfo implements Parcelable {

    public SourceInfo() {
    }

    protected SourceInfo(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SourceInfo> CREATOR = new Creator<SourceInfo>() {
        @Override
        public SourceInfo createFromParcel(Parcel in) {
            return new SourceInfo(in);
        }

        @Override
        public SourceInfo[] newArray(int size) {
            return new SourceInfo[size];
        }
    };
}
