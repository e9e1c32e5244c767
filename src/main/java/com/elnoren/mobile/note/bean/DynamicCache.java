/*
 * Holds one cached page of a dynamic feed: its type, a group id, the page reached, the users it
 * applies to and the raw JSON content. It is a plain value object passed between components as a
 * Parcelable. The Parcel constructor must read the five fields in the same order and types that
 * writeToParcel writes them: int, String, int, String, String.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DynamicCache implements Parcelable {

    private int dynamicType;//动态类型
    private String groupId;
    private int page;//缓存到第几页
    private String puids;//应用到的用户列表
    private String cacheContent;//动态数据json

    public int getDynamicType() {
        return dynamicType;
    }

    public void setDynamicType(int dynamicType) {
        this.dynamicType = dynamicType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getPuids() {
        return puids;
    }

    public void setPuids(String puids) {
        this.puids = puids;
    }

    public String getCacheContent() {
        return cacheContent;
    }

    public void setCacheContent(String cacheContent) {
        this.cacheContent = cacheContent;
    }

    public DynamicCache() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.dynamicType);
        dest.writeString(this.groupId);
        dest.writeInt(this.page);
        dest.writeString(this.puids);
        dest.writeString(this.cacheContent);
    }

    /**
     * Mirrors writeToParcel field by field; a mismatch in order or type misaligns every following
     * read instead of failing at the faulty field.
     */
    protected DynamicCache(Parcel in) {
        this.dynamicType = in.readInt();
        this.groupId = in.readString();
        this.page = in.readInt();
        this.puids = in.readString();
        this.cacheContent = in.readString();
    }

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<DynamicCache> CREATOR = new Creator<DynamicCache>() {
        @Override
        public DynamicCache createFromParcel(Parcel source) {
            return new DynamicCache(source);
        }

        @Override
        public DynamicCache[] newArray(int size) {
            return new DynamicCache[size];
        }
    };
}
