/*
 * Holds the file a teacher projects, by path and type, with two ints, sfdp and sffxs, and passes
 * them between Android components as a Parcel. The four fields are written and read in one fixed
 * order, strings before ints.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The courseware a teacher projects in a lesson: its file and how it is shown. */
public class CourseProjectorScreenInfo implements Parcelable {

    private String filepath;
    private String filetype;
    private int sfdp;
    private int sffxs;

    public CourseProjectorScreenInfo() {
    }

    /**
     * Reads filepath, filetype, sfdp and sffxs in the order writeToParcel writes them; a change to
     * one side without the other would give fields each other's data.
     */
    protected CourseProjectorScreenInfo(Parcel in) {
        filepath = in.readString();
        filetype = in.readString();
        sfdp = in.readInt();
        sffxs = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filepath);
        dest.writeString(filetype);
        dest.writeInt(sfdp);
        dest.writeInt(sffxs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CourseProjectorScreenInfo> CREATOR = new Creator<CourseProjectorScreenInfo>() {
        @Override
        public CourseProjectorScreenInfo createFromParcel(Parcel in) {
            return new CourseProjectorScreenInfo(in);
        }

        @Override
        public CourseProjectorScreenInfo[] newArray(int size) {
            return new CourseProjectorScreenInfo[size];
        }
    };

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    /**
     * sfdp and sffxs have no getters in this class; they leave it only through writeToParcel.
     */
    public void setSfdp(int sfdp) {
        this.sfdp = sfdp;
    }

    public void setSffxs(int sffxs) {
        this.sffxs = sffxs;
    }
}
