package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * What is forwarded: its source type (e.g. 17 a course chapter) and the course JSON it carries.
 */
public class SourceData implements Parcelable, Serializable {

    private int sourceType;
    private String courseJson;

    public SourceData() {
    }

    protected SourceData(Parcel in) {
        sourceType = in.readInt();
        courseJson = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sourceType);
        dest.writeString(courseJson);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SourceData> CREATOR = new Creator<SourceData>() {
        @Override
        public SourceData createFromParcel(Parcel in) {
            return new SourceData(in);
        }

        @Override
        public SourceData[] newArray(int size) {
            return new SourceData[size];
        }
    };

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getCourseJson() {
        return courseJson;
    }

    public void setCourseJson(String courseJson) {
        this.courseJson = courseJson;
    }
}
