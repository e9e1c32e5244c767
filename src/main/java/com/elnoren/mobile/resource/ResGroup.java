/*
 * A plain holder of a group's fields. Each setter stores its argument as given, without checks or
 * copies, and the class has no getters of its own.
 */
package com.elnoren.mobile.resource;

/**
 * A group of a resource list: its ids, name, logo, summary and creator.
 */
public class ResGroup {

    private String id;
    /**
     * bbsid is kept beside id as a separate value; neither one is derived from the other here.
     */
    private String bbsid;
    private String name;
    private String photoList;
    private String summary;
    private String sinfo;
    private String createrId;
    private String createRealName;
    /**
     * Being a long, createTime is 0 until it is set.
     */
    private long createTime;

    public void setId(String id) {
        this.id = id;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoList(String photoList) {
        this.photoList = photoList;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setSinfo(String sinfo) {
        this.sinfo = sinfo;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public void setCreateRealName(String createRealName) {
        this.createRealName = createRealName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
