/*
 * Holds one member, by puid and name, and carries it between components as a Parcel. The two
 * strings are written and read in the same order, and CREATOR rebuilds an item through the
 * protected constructor.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member a one-key operation puts in the new group or chat.
 */
public class OneKeyOptCreateGroupItem implements Parcelable {

    private String puid;
    private String name;

    public OneKeyOptCreateGroupItem() {
    }

    /**
     * puid comes first, then name, as writeToParcel writes them. Swapping the order on one side
     * only would swap the two values.
     */
    protected OneKeyOptCreateGroupItem(Parcel in) {
        puid = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(puid);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OneKeyOptCreateGroupItem> CREATOR = new Creator<OneKeyOptCreateGroupItem>() {
        @Override
        public OneKeyOptCreateGroupItem createFromParcel(Parcel in) {
            return new OneKeyOptCreateGroupItem(in);
        }

        @Override
        public OneKeyOptCreateGroupItem[] newArray(int size) {
            return new OneKeyOptCreateGroupItem[size];
        }
    };

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    /**
     * name has no setter. Within this class only the Parcel constructor fills it, so an item made
     * with new OneKeyOptCreateGroupItem() keeps a null name.
     */
    public String getName() {
        return name;
    }
}
