package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A course, as the course list's content gives it (also inside a Clazz).
 */
public class Course implements Parcelable, Serializable {

    public String id;
    public String name;
    /** The teachers' names. */
    public String teacherfactor;
    public String imageurl;
    /** 1: a hidden course, left out where a chapter is picked. */
    public int appData;

    public Course() {
    }

    protected Course(Parcel in) {
        id = in.readString();
        name = in.readString();
        teacherfactor = in.readString();
        imageurl = in.readString();
        appData = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(teacherfactor);
        dest.writeString(imageurl);
        dest.writeInt(appData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Course> CREATOR = new Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel in) {
            return new Course(in);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }
    };
}
