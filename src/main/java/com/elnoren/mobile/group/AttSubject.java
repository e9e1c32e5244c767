/*
 * Keeps a subject or chapter card as one flat object, which ForwardHelper2.createAttachment fills
 * from a page's JSON and which Attachment carries between screens. Only settings has a setter; its
 * other values come from that JSON or from a parcel.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A subject (a course chapter or reading) carried by an attachment: category 0 a subject (aid,
 * title, description), category 1 a chapter (title, description, logo, link, images) whose
 * transferKey "source_id" names the site it comes from; unifiedCateID is its resource catalog.
 */
public class AttSubject implements Parcelable, Serializable {

    /**
     * A nested Parcelable. It is written first, so the parcel constructor must read it first too.
     */
    private SubjectSettings settings;
    private String aid;
    private int category;
    private String unifiedCateID;
    private String transferKey;
    private String subjectTitle;
    private String subjectDescription;
    private String chapterTitle;
    private String chapterDescription;
    private String chapterLogo;
    private String chapterLink;
    private ArrayList<String> imgs;

    public AttSubject() {
    }

    /**
     * Mirrors writeToParcel field by field: settings, aid, the int category, eight more strings,
     * then the image list. Each field is read as the same type it is written as, and changing one
     * side alone misaligns every field that follows.
     */
    protected AttSubject(Parcel in) {
        settings = in.readParcelable(SubjectSettings.class.getClassLoader());
        aid = in.readString();
        category = in.readInt();
        unifiedCateID = in.readString();
        transferKey = in.readString();
        subjectTitle = in.readString();
        subjectDescription = in.readString();
        chapterTitle = in.readString();
        chapterDescription = in.readString();
        chapterLogo = in.readString();
        chapterLink = in.readString();
        // A null list written by writeStringList comes back null here, and an empty one comes back
        // empty, so the two cases stay distinct after a trip.
        imgs = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(settings, flags);
        dest.writeString(aid);
        dest.writeInt(category);
        dest.writeString(unifiedCateID);
        dest.writeString(transferKey);
        dest.writeString(subjectTitle);
        dest.writeString(subjectDescription);
        dest.writeString(chapterTitle);
        dest.writeString(chapterDescription);
        dest.writeString(chapterLogo);
        dest.writeString(chapterLink);
        dest.writeStringList(imgs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Attachment uses this through readParcelable to rebuild att_subject.
     */
    public static final Creator<AttSubject> CREATOR = new Creator<AttSubject>() {
        @Override
        public AttSubject createFromParcel(Parcel in) {
            return new AttSubject(in);
        }

        @Override
        public AttSubject[] newArray(int size) {
            return new AttSubject[size];
        }
    };

    public SubjectSettings getSettings() {
        return settings;
    }

    public void setSettings(SubjectSettings settings) {
        this.settings = settings;
    }

    public String getAid() {
        return aid;
    }

    public int getCategory() {
        return category;
    }

    public String getUnifiedCateID() {
        return unifiedCateID;
    }

    public String getTransferKey() {
        return transferKey;
    }

    public String getSubjectTitle() {
        return subjectTitle;
    }

    public String getSubjectDescription() {
        return subjectDescription;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public String getChapterDescription() {
        return chapterDescription;
    }

    public String getChapterLogo() {
        return chapterLogo;
    }

    public String getChapterLink() {
        return chapterLink;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it changes this
     * subject.
     */
    public List<String> getImgs() {
        return imgs;
    }
}
