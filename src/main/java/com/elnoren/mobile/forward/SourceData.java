package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;

import java.io.Serializable;

/**
 * What is forwarded: its source type (e.g. 17 a course chapter, 2 a note, 10 a notebook) and
 * the course JSON, note or notebook it carries.
 */
public class SourceData implements Parcelable, Serializable {

    private int sourceType;
    private String courseJson;
    private transient NoteInfo noteInfo;
    private transient NoteBook noteBook;

    public SourceData() {
    }

    protected SourceData(Parcel in) {
        sourceType = in.readInt();
        courseJson = in.readString();
        noteInfo = in.readParcelable(NoteInfo.class.getClassLoader());
        noteBook = in.readParcelable(NoteBook.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sourceType);
        dest.writeString(courseJson);
        dest.writeParcelable(noteInfo, flags);
        dest.writeParcelable(noteBook, flags);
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

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }

    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
    }
}
