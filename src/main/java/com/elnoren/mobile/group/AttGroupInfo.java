/*
 * Holds a group's details read-only: there are no setters and no constructor taking values, so the
 * fields are filled only by deserialization. It is Serializable rather than Parcelable, so an
 * Attachment's parcel carries it through writeSerializable.
 */
package com.elnoren.mobile.group;

import java.io.Serializable;

/**
 * A group carried by an attachment (type 7): its ids, name, logo, introduction and creator.
 */
public class AttGroupInfo implements Serializable {

    private String groupId;
    private String bbsId;
    private String groupName;
    private String groupLogo;
    private String introduce;
    private String creatorId;
    private String creatorName;
    private long createTime;

    public String getGroupId() {
        return groupId;
    }

    public String getBbsId() {
        return bbsId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupLogo() {
        return groupLogo;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public long getCreateTime() {
        return createTime;
    }
}
