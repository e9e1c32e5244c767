/*
 * Parcelable form for a notebook post. It carries a title, content, image items, a SourceInfo and
 * a DestinationInfo4NoteBook. writeToParcel writes two strings, a typed list and then two nested
 * Parcelables, and the Parcel constructor reads them back in the same order. Any added field must
 * go at the same position on both sides.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.fanzhou.common.ImageItem;

import java.util.List;

public class FormParams4Notebook implements Parcelable {

    private String title;
    private String content;
    private List<ImageItem> images;
    private SourceInfo sourceInfo;
    private DestinationInfo4NoteBook destinationInfo;

    /**
     * Parcelable requires this public static field named CREATOR.
     */
    public final static Creator<FormParams4Notebook> CREATOR = new Creator<FormParams4Notebook>() {
        @Override
        public FormParams4Notebook createFromParcel(Parcel source) {
            return new FormParams4Notebook(source);
        }

        @Override
        public FormParams4Notebook[] newArray(int size) {
            return new FormParams4Notebook[size];
        }
    };

    public FormParams4Notebook() {
    }


    protected FormParams4Notebook(Parcel in) {
        title = in.readString();
        content = in.readString();
        // Returns null when a null image list was written.
        images = in.createTypedArrayList(ImageItem.CREATOR);
        sourceInfo = in.readParcelable(SourceInfo.class.getClassLoader());
        // The class loader lets readParcelable load DestinationInfo4NoteBook by the class name
        // that writeParcelable stored; a null destination is read back as null.
        destinationInfo = in.readParcelable(DestinationInfo4NoteBook.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeTypedList(images);
        dest.writeParcelable(sourceInfo, flags);
        dest.writeParcelable(destinationInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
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

    public DestinationInfo4NoteBook getDestinationInfo() {
        return destinationInfo;
    }

    public void setDestinationInfo(DestinationInfo4NoteBook destinationInfo) {
        this.destinationInfo = destinationInfo;
    }
}
