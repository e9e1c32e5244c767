/*
 * Parcelable form for a group post. It carries a title, content, image items, a SourceInfo, a
 * DestinationInfo4Group and a remind int. writeToParcel writes two strings, a typed list, two
 * nested Parcelables and then the int, and the Parcel constructor reads them back in exactly that
 * order. A field added on one side only would shift every value read after it.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.fanzhou.common.ImageItem;

import java.util.List;

public class FormParams4Group implements Parcelable{

    private String title;
    private String content;
    private List<ImageItem> images;
    private SourceInfo sourceInfo;
    private DestinationInfo4Group destinationInfo;
    private int remind;
    /**
     * Parcelable requires this public static field named CREATOR.
     */
    public final static Creator<FormParams4Group> CREATOR = new Creator<FormParams4Group>() {
        @Override
        public FormParams4Group createFromParcel(Parcel source) {
            return new FormParams4Group(source);
        }

        @Override
        public FormParams4Group[] newArray(int size) {
            return new FormParams4Group[size];
        }
    };

    public FormParams4Group() {
    }


    protected FormParams4Group(Parcel in) {
        title = in.readString();
        content = in.readString();
        // Reads the list with ImageItem.CREATOR; a null list written by writeTypedList comes back
        // as null.
        images = in.createTypedArrayList(ImageItem.CREATOR);
        // writeParcelable stores the nested object's class name; readParcelable needs a class
        // loader that can load that class. A null object is written and read back as null.
        sourceInfo = in.readParcelable(SourceInfo.class.getClassLoader());
        destinationInfo = in.readParcelable(DestinationInfo4Group.class.getClassLoader());
        // remind is written last and read last; keep it at the end on both sides.
        remind = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeTypedList(images);
        dest.writeParcelable(sourceInfo, flags);
        dest.writeParcelable(destinationInfo, flags);
        dest.writeInt(remind);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<ImageItem> getImages() {
        return images;
    }

    public void setImages(List<ImageItem> images) {
        this.images = images;
    }

    public SourceInfo getSourceInfo() {
        return sourceInfo;
    }

    public void setSourceInfo(SourceInfo sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public DestinationInfo4Group getDestinationInfo() {
        return destinationInfo;
    }

    public void setDestinationInfo(DestinationInfo4Group destinationInfo) {
        this.destinationInfo = destinationInfo;
    }
}
