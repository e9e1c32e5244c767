/*
 * Holds a class of a course as the server's JSON fills it, and carries it between Android
 * components as a Parcel, whose constructor must read the fields in the same order that
 * writeToParcel writes them.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A class of a course.
 */
public class Clazz implements Parcelable, Serializable {

    public String id;
    public String name;
    /** The id of the class's course. */
    public String courseid;
    /** The class's course. */
    public Course course;
    /** 0: the student may not leave the class. */
    public int isretire;

    public Clazz() {
    }

    protected Clazz(Parcel in) {
        id = in.readString();
        name = in.readString();
        courseid = in.readString();
        // Course's class loader lets readParcelable find the Course creator; the course comes back
        // without its clazzList, which Course does not write to the parcel.
        course = in.readParcelable(Course.class.getClassLoader());
        isretire = in.readInt();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(courseid);
        // A null course is allowed: writeParcelable writes a null marker, and readParcelable then
        // returns null.
        dest.writeParcelable(course, flags);
        dest.writeInt(isretire);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Clazz> CREATOR = new Creator<Clazz>() {
        @Override
        public Clazz createFromParcel(Parcel in) {
            return new Clazz(in);
        }

        @Override
        public Clazz[] newArray(int size) {
            return new Clazz[size];
        }
    };
}
