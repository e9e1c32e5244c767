/*
 * A Parcelable with no fields. Writing adds nothing to the parcel and reading takes nothing, so an
 * instance passed through an Intent or Bundle comes back empty.
 */
package com.elnoren.mobile.notify;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One notice.
 */
public class NoticeInfo implements Parcelable {

    public NoticeInfo() {
    }

    protected NoticeInfo(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NoticeInfo> CREATOR = new Creator<NoticeInfo>() {
        @Override
        public NoticeInfo createFromParcel(Parcel in) {
            return new NoticeInfo(in);
        }

        @Override
        public NoticeInfo[] newArray(int size) {
            return new NoticeInfo[size];
        }
    };
}
