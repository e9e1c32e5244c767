package com.elnoren.mobile.redpaper;

import com.elnoren.mobile.live.LiveParams;

/**
 * What a reward (a red paper) is given for, sent as JSON with the reward page's request.
 */
public class RedPaperParam {

    private String appid;
    private String name;
    private String discription;
    private String stype;
    private String sid;
    private LiveParams liveInfo;

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public void setStype(String stype) {
        this.stype = stype;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setLiveInfo(LiveParams liveInfo) {
        this.liveInfo = liveInfo;
    }
}
