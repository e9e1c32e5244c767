/*
 * Extends the TList container of notes with a list of shared note books and makes it Parcelable.
 * writeToParcel writes only folderList, and the Parcel constructor reads only folderList, so a
 * parceled copy carries the folders but nothing held by the TList base.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ShareNoteBook;
import com.fanzhou.to.TList;

import java.util.List;

public class TShareNoteList extends TList<NoteInfo> implements Parcelable {
    private List<ShareNoteBook> folderList;//共享的笔记列表。

    public List<ShareNoteBook> getFolderList() {
        return folderList;
    }

    public void setFolderList(List<ShareNoteBook> folderList) {
        this.folderList = folderList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.folderList);
    }

    public TShareNoteList() {
    }

    /**
     * createTypedArrayList with ShareNoteBook.CREATOR reads back what writeTypedList wrote, which
     * requires ShareNoteBook to be Parcelable.
     */
    protected TShareNoteList(Parcel in) {
        this.folderList = in.createTypedArrayList(ShareNoteBook.CREATOR);
    }

    public static final Creator<TShareNoteList> CREATOR = new Creator<TShareNoteList>() {
        @Override
        public TShareNoteList createFromParcel(Parcel source) {
            return new TShareNoteList(source);
        }

        @Override
        public TShareNoteList[] newArray(int size) {
            return new TShareNoteList[size];
        }
    };
}
