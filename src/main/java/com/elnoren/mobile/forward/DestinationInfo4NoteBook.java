/*
 * Parcelable holder of a type, a source type and a list of SourceNotebook items, passed between
 * components through Parcel. writeToParcel writes two ints and then a typed list, and the Parcel
 * constructor reads them back in that same order. Both sides must change together.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DestinationInfo4NoteBook implements Parcelable{

    private int type;
    private int source_type;
    /**
     * Despite its name, this list holds SourceNotebook items, which are read back with
     * SourceNotebook.CREATOR.
     */
    private List<SourceNotebook> source_circles;

    /**
     * Parcelable requires this public static field named CREATOR.
     */
    public final static Creator<DestinationInfo4NoteBook> CREATOR = new Creator<DestinationInfo4NoteBook>() {
        @Override
        public DestinationInfo4NoteBook createFromParcel(Parcel source) {
            return new DestinationInfo4NoteBook(source);
        }

        @Override
        public DestinationInfo4NoteBook[] newArray(int size) {
            return new DestinationInfo4NoteBook[size];
        }
    };

    public DestinationInfo4NoteBook() {
    }

    protected DestinationInfo4NoteBook(Parcel in) {
        type = in.readInt();
        source_type = in.readInt();
        // Returns null if a null list was written, and an empty list if an empty one was written.
        source_circles = in.createTypedArrayList(SourceNotebook.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(source_type);
        dest.writeTypedList(source_circles);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSource_type() {
        return source_type;
    }

    public void setSource_type(int source_type) {
        this.source_type = source_type;
    }

    public List<SourceNotebook> getSource_circles() {
        return source_circles;
    }

    public void setSource_circles(List<SourceNotebook> source_circles) {
        this.source_circles = source_circles;
    }

}
