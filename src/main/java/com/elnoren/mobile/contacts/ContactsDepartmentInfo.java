/*
 * A department's id and name, passed between components as a Parcelable. The Parcel constructor
 * and writeToParcel must keep the same id-then-name order.
 */
package com.elnoren.mobile.contacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A department of the user's unit, as the contacts list shows it.
 */
public class ContactsDepartmentInfo implements Parcelable {

    private String id;
    private String name;

    public ContactsDepartmentInfo() {
    }

    /**
     * Strings are read in the order writeToParcel wrote them, id first and then name.
     */
    protected ContactsDepartmentInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContactsDepartmentInfo> CREATOR = new Creator<ContactsDepartmentInfo>() {
        @Override
        public ContactsDepartmentInfo createFromParcel(Parcel in) {
            return new ContactsDepartmentInfo(in);
        }

        @Override
        public ContactsDepartmentInfo[] newArray(int size) {
            return new ContactsDepartmentInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
