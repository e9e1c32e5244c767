/*
 * Bundles a Notices object with a separate list of NoticeInfo entries in topNotices. The Notices
 * parcel is nested inside this one, and the outer write and read calls must keep the same order.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.List;

public class TNoticeData implements Parcelable {
    private Notices notices;
    private List<NoticeInfo> topNotices;

    public void setNotices(Notices notices) {
        this.notices = notices;
    }

    public Notices getNotices() {
        return notices;
    }

    public void setTopNotices(List<NoticeInfo> topNotices) {
        this.topNotices = topNotices;
    }

    public List<NoticeInfo> getTopNotices() {
        return topNotices;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name ahead of the object's own data so the reader can
        // find the right CREATOR. A null notices is written as a null marker and read back as
        // null.
        dest.writeParcelable(this.notices, flags);
        dest.writeTypedList(this.topNotices);
    }

    public TNoticeData() {
    }

    protected TNoticeData(Parcel in) {
        // The class loader given here resolves the recorded class name. Using the loader of
        // Notices ensures that class can be found when the object is rebuilt.
        this.notices = in.readParcelable(Notices.class.getClassLoader());
        this.topNotices = in.createTypedArrayList(NoticeInfo.CREATOR);
    }

    public static final Parcelable.Creator<TNoticeData> CREATOR = new Parcelable.Creator<TNoticeData>() {
        @Override
        public TNoticeData createFromParcel(Parcel source) {
            return new TNoticeData(source);
        }

        @Override
        public TNoticeData[] newArray(int size) {
            return new TNoticeData[size];
        }
    };
}
