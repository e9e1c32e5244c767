/*
 * A Parcelable carrier for a course's group-chat identity, so it can travel between screens in an
 * Intent or Bundle. The parcel constructor reads the seven fields in exactly the order
 * writeToParcel writes them, and isTeacher travels as a single byte. In this file, imageUrl and
 * bbsid have getters but no setters; only the parcel constructor assigns them.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course as its group chat knows it: the course and class, the chat (IM group) id, the
 * course's name and picture, its discussion board, and whether the user teaches it.
 */
public class ChatCourseInfo implements Parcelable {

    public String courseid;
    public String classid;
    private String chatid;
    private String coursename;
    private String imageUrl;
    private String bbsid;
    private boolean isTeacher;

    public ChatCourseInfo() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. A field added, removed or
     * moved on one side only shifts every later read onto the wrong data.
     */
    protected ChatCourseInfo(Parcel in) {
        courseid = in.readString();
        classid = in.readString();
        chatid = in.readString();
        coursename = in.readString();
        imageUrl = in.readString();
        bbsid = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        isTeacher = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format and must match the parcel constructor line for line.
        dest.writeString(courseid);
        dest.writeString(classid);
        dest.writeString(chatid);
        dest.writeString(coursename);
        dest.writeString(imageUrl);
        dest.writeString(bbsid);
        dest.writeByte((byte) (isTeacher ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable mechanism finds this static CREATOR field to rebuild instances, singly
     * through createFromParcel or as arrays through newArray.
     */
    public static final Creator<ChatCourseInfo> CREATOR = new Creator<ChatCourseInfo>() {
        @Override
        public ChatCourseInfo createFromParcel(Parcel in) {
            return new ChatCourseInfo(in);
        }

        @Override
        public ChatCourseInfo[] newArray(int size) {
            return new ChatCourseInfo[size];
        }
    };

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBbsid() {
        return bbsid;
    }

    public boolean isTeacher() {
        return isTeacher;
    }

    public void setIsTeacher(boolean isTeacher) {
        this.isTeacher = isTeacher;
    }
}
