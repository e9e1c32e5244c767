/*
 * Carries a page's one-key operation request from the web layer to native screens as a Parcelable.
 * It holds an option code, the member source, the target chat and forum ids, the creator, the
 * activity name and a list of member items. The Parcel constructor must read the fields in the
 * same order that writeToParcel writes them.
 */
package com.elnoren.mobile.webapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.bean.OneKeyOptCreateGroupItem;

import java.util.List;

/**
 * What a page asks a one-key operation to do: opt 0 shows the choices, 1 makes a group, 2 a
 * group chat (or adds to groupChatId's chat), for the members at memberUrl or those given.
 */
public class OneKeyOperationItem implements Parcelable {

    /**
     * Holds 0, 1 or 2 as the class comment gives; nothing here checks the value.
     */
    private int opt;
    private String memberUrl;
    private String groupChatId;
    private String creatorPuid;
    private String bbsId;
    private String activeName;
    private List<OneKeyOptCreateGroupItem> memeberPaids;

    public OneKeyOperationItem() {
    }

    /**
     * The reads follow the write order field by field. A new field must go in at the same place in
     * both methods, or every field after it is read from the wrong bytes.
     */
    protected OneKeyOperationItem(Parcel in) {
        opt = in.readInt();
        memberUrl = in.readString();
        groupChatId = in.readString();
        creatorPuid = in.readString();
        bbsId = in.readString();
        activeName = in.readString();
        // The list is rebuilt through the item type's CREATOR, and a list that was written as null
        // comes back as null.
        memeberPaids = in.createTypedArrayList(OneKeyOptCreateGroupItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(opt);
        dest.writeString(memberUrl);
        dest.writeString(groupChatId);
        dest.writeString(creatorPuid);
        dest.writeString(bbsId);
        dest.writeString(activeName);
        dest.writeTypedList(memeberPaids);
    }

    /**
     * Returns 0 because no file descriptors are parcelled.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild the item when it is read from an Intent or Bundle.
     */
    public static final Creator<OneKeyOperationItem> CREATOR = new Creator<OneKeyOperationItem>() {
        @Override
        public OneKeyOperationItem createFromParcel(Parcel in) {
            return new OneKeyOperationItem(in);
        }

        @Override
        public OneKeyOperationItem[] newArray(int size) {
            return new OneKeyOperationItem[size];
        }
    };

    public int getOpt() {
        return opt;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }

    public String getMemberUrl() {
        return memberUrl;
    }

    public void setMemberUrl(String memberUrl) {
        this.memberUrl = memberUrl;
    }

    public String getGroupChatId() {
        return groupChatId;
    }

    public void setGroupChatId(String groupChatId) {
        this.groupChatId = groupChatId;
    }

    public String getCreatorPuid() {
        return creatorPuid;
    }

    public void setCreatorPuid(String creatorPuid) {
        this.creatorPuid = creatorPuid;
    }

    public String getBbsId() {
        return bbsId;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public String getActiveName() {
        return activeName;
    }

    public void setActiveName(String activeName) {
        this.activeName = activeName;
    }

    /**
     * Returns the held list itself, so changes the caller makes to it show up in this item.
     */
    public List<OneKeyOptCreateGroupItem> getMemeberPaids() {
        return memeberPaids;
    }
}
