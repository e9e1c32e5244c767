/*
 * A holder of a topic's fields, set one by one. Each setter stores its argument as given, and the
 * title is the only value with a getter.
 */
package com.elnoren.mobile.resource;

import java.util.List;

/**
 * A group topic of a resource list: its title, and as a forwarded card its id, group, summary,
 * images, share address and writer.
 */
public class ResTopic {

    private String id;
    private String circleId;
    private String bbsid;
    private String circleName;
    private String shareUrl;
    private String createrId;
    private String createrName;
    /**
     * The image list is stored by reference, so later changes to the caller's list show up here.
     */
    private List<String> imgs;
    private String summary;
    /**
     * Being the only field with a getter, the title is all that other code can read back from a
     * topic.
     */
    private String title;

    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
