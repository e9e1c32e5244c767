package com.elnoren.mobile.resource;

import java.util.List;

/**
 * A note of a resource list: its summary, and as a forwarded card its cid, title, images, share
 * address and writer.
 */
public class ResNote {

    private String cid;
    private String title;
    private String shareUrl;
    private String createrId;
    private String createrName;
    private List<String> imgs;
    private String summary;

    public String getSummary() {
        return summary;
    }

    public void setCid(String cid) {
        this.cid = cid;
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
