package com.elnoren.mobile.subject.audioplayer;

import java.util.List;

/**
 * The audio list a page asks to play, from the item at activeIndex on.
 */
public class AudioList {

    private List<SubjectAudioProfile> list;
    private int activeIndex;
    private int sourceType;

    public List<SubjectAudioProfile> getList() {
        return list;
    }

    public void setList(List<SubjectAudioProfile> list) {
        this.list = list;
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public int getSourceType() {
        return sourceType;
    }
}
