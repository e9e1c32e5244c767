package com.elnoren.fanya.common.model;

/**
 * A class's lesson as the chat-info address answers it: who teaches it (uid), whether it has
 * begun (isbegins 1), the lesson's id (bsid) and its record (id), whether students see slides
 * (sxs 0) or the H5 courseware, whether a live runs with it (synLive 1, liveData) and the
 * courseware the teacher projects (filepath, filetype, sfdp, sffxs).
 */
public class OpenClassInfo {

    private int id;
    private String uid;
    private int isbegins;
    private int bsid;
    private int sxs;
    private int sffxs;
    private String clazzid;
    private int synLive;
    private String liveData;
    private String filepath;
    private String filetype;
    private int sfdp;

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public int getIsbegins() {
        return isbegins;
    }

    public int getBsid() {
        return bsid;
    }

    public int getSxs() {
        return sxs;
    }

    public int getSffxs() {
        return sffxs;
    }

    public String getClazzid() {
        return clazzid;
    }

    public int getSynLive() {
        return synLive;
    }

    public String getLiveData() {
        return liveData;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getFiletype() {
        return filetype;
    }

    public int getSfdp() {
        return sfdp;
    }
}
