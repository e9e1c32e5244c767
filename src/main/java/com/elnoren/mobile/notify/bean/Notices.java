/*
 * Pairs an int lastGetId with a list of NoticeInfo items and parcels them. The int goes first, and
 * the list is written as a typed list that is rebuilt through NoticeInfo.CREATOR.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.List;

public class Notices implements Parcelable {
    private int lastGetId;
    private List<NoticeInfo> list;

    public void setLastGetId(int lastGetId) {
        this.lastGetId = lastGetId;
    }

    public int getLastGetId() {
        return lastGetId;
    }

    public void setList(List<NoticeInfo> list) {
        this.list = list;
    }

    public List<NoticeInfo> getList() {
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.lastGetId);
        // writeTypedList writes a length before the items, or -1 for a null list.
        // createTypedArrayList turns that -1 back into null rather than an empty list, so a null
        // list stays null after the round trip.
        dest.writeTypedList(this.list);
    }

    public Notices() {
    }

    protected Notices(Parcel in) {
        this.lastGetId = in.readInt();
        this.list = in.createTypedArrayList(NoticeInfo.CREATOR);
    }

    public static final Parcelable.Creator<Notices> CREATOR = new Parcelable.Creator<Notices>() {
        @Override
        public Notices createFromParcel(Parcel source) {
            return new Notices(source);
        }

        @Override
        public Notices[] newArray(int size) {
            return new Notices[size];
        }
    };
}
