package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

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
    /** The id of the course's creator. */
    public String createrid;
    /** The course's introduction. */
    public String infocontent;
    /** How chapters are numbered: "Number" (or empty) or "Dot". */
    public String bulletformat;
    /** 1: the class page shows the catalog and a separate course-info row; 0: the introduction inline. */
    public int defaultShowCatalog;
    /** The course's classes, as the teacher's course list gives them. */
    public ArrayList<Clazz> clazzList;
    /** The knowledge tree, chapters followed by their units, as the course's details give it. */
    public ArrayList<Knowledge> chapterList;

    public Course() {
    }

    @SuppressWarnings("unchecked")
    protected Course(Parcel in) {
        id = in.readString();
        name = in.readString();
        teacherfactor = in.readString();
        imageurl = in.readString();
        appData = in.readInt();
        createrid = in.readString();
        infocontent = in.readString();
        bulletformat = in.readString();
        defaultShowCatalog = in.readInt();
        chapterList = (ArrayList<Knowledge>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(teacherfactor);
        dest.writeString(imageurl);
        dest.writeInt(appData);
        dest.writeString(createrid);
        dest.writeString(infocontent);
        dest.writeString(bulletformat);
        dest.writeInt(defaultShowCatalog);
        dest.writeSerializable(chapterList);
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
