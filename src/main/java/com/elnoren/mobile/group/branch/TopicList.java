package com.elnoren.mobile.group.branch;

import com.elnoren.mobile.group.TopicFolder;

import java.util.List;

/**
 * A page of a group's topic list: the folders inside the folder asked for.
 */
public class TopicList {

    private List<TopicFolder> folder_list;

    public List<TopicFolder> getFolder_list() {
        return folder_list;
    }

    public void setFolder_list(List<TopicFolder> folder_list) {
        this.folder_list = folder_list;
    }
}
