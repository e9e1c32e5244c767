/*
 * Carries one integer read count, parcelled as a single int so it can move between Android
 * components and be recreated by CREATOR.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticeReadResult implements Parcelable {
    private int count_read;

    public int getCount_read() {
        return count_read;
    }

    public void setCount_read(int count_read) {
        this.count_read = count_read;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.count_read);
    }

    public NoticeReadResult() {
    }

    /**
     * Reads back the one int that writeToParcel writes. Any new field must be appended in the same
     * position on both sides.
     */
    protected NoticeReadResult(Parcel in) {
        this.count_read = in.readInt();
    }

    public static final Parcelable.Creator<NoticeReadResult> CREATOR = new Parcelable.Creator<NoticeReadResult>() {
        @Override
        public NoticeReadResult createFromParcel(Parcel source) {
            return new NoticeReadResult(source);
        }

        @Override
        public NoticeReadResult[] newArray(int size) {
            return new NoticeReadResult[size];
        }
    };
}
