/*
 * Carries a user's role together with a course id and a class id, and implements Parcelable so it
 * can be written into a Parcel or Bundle. CourseGroupParams reads all three fields to build
 * request parameters.
 */
package com.elnoren.mobile.group.topic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 频道信息的类
 */

public class CourseGroupInfo implements Parcelable {

    public static final Parcelable.Creator<CourseGroupInfo> CREATOR = new Parcelable.Creator<CourseGroupInfo>() {
        public CourseGroupInfo createFromParcel(Parcel source) {
            return new CourseGroupInfo(source);
        }

        public CourseGroupInfo[] newArray(int size) {
            return new CourseGroupInfo[size];
        }
    };

    /** 角色 {@link CourseGroupParams.GroupType} */
    private int role = -1;

    /** 课程ID */
    private String courseId;

    /** 班级ID */
    private String classId;

    /** 构造方法 */
    public CourseGroupInfo() {}

    /**
     * Fields are read in the same order writeToParcel writes them: role, then courseId, then
     * classId. Changing one side alone would shift every later field.
     */
    protected CourseGroupInfo(Parcel in) {
        this.role = in.readInt();
        this.courseId = in.readString();
        this.classId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.role);
        dest.writeString(this.courseId);
        dest.writeString(this.classId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The default role of -1 matches no GroupType constant, so CourseGroupParams builds an empty
     * string for an info whose role was never set.
     */
    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }
}
