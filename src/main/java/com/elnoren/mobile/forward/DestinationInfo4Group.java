/*
 * Parcelable holder of a type, a source type and a list of SourceCircle items, passed between
 * Android components through Parcel. The Parcel constructor reads two ints and then a typed list,
 * in the same order writeToParcel writes them. Changing the order on one side without the other
 * would read values into the wrong fields.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DestinationInfo4Group implements Parcelable{

    private int type;
    private int source_type;
    private List<SourceCircle> source_circles;
    /**
     * Parcelable requires this public static field named CREATOR; the platform uses it to rebuild
     * instances and arrays.
     */
    public final static Creator<DestinationInfo4Group> CREATOR = new Creator<DestinationInfo4Group>() {
        @Override
        public DestinationInfo4Group createFromParcel(Parcel source) {
            return new DestinationInfo4Group(source);
        }

        @Override
        public DestinationInfo4Group[] newArray(int size) {
            return new DestinationInfo4Group[size];
        }
    };

    public DestinationInfo4Group() {
    }


    protected DestinationInfo4Group(Parcel in) {
        type = in.readInt();
        source_type = in.readInt();
        // createTypedArrayList returns null when a null list was written, because writeTypedList
        // records a null list as length -1.
        source_circles = in.createTypedArrayList(SourceCircle.CREATOR);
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

    public List<SourceCircle> getSource_circles() {
        return source_circles;
    }

    public void setSource_circles(List<SourceCircle> source_circles) {
        this.source_circles = source_circles;
    }

}
