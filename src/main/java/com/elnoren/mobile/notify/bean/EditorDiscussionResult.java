/*
 * Holds a title, a detail text and a list of image strings, and flattens them into an Android
 * Parcel so the object can be passed between components and rebuilt through CREATOR.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class EditorDiscussionResult implements Parcelable {
    public String title;
    public String detail;
    public List<String> images;

    public EditorDiscussionResult() {
    }

    /**
     * Reads title, detail and images in the same order writeToParcel writes them, because a Parcel
     * has no field names and a change of order on one side must be made on the other.
     */
    protected EditorDiscussionResult(Parcel in) {
        title = in.readString();
        detail = in.readString();
        images = in.createStringArrayList();
    }

    public static final Creator<EditorDiscussionResult> CREATOR = new Creator<EditorDiscussionResult>() {
        @Override
        public EditorDiscussionResult createFromParcel(Parcel in) {
            return new EditorDiscussionResult(in);
        }

        @Override
        public EditorDiscussionResult[] newArray(int size) {
            return new EditorDiscussionResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(detail);
        dest.writeStringList(images);
    }
}
