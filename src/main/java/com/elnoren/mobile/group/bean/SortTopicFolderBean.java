package com.elnoren.mobile.group.bean;

/**
 * A folder's place in its new order, as the sort request sends it: {"id": .., "sort": ..}.
 */
public class SortTopicFolderBean {

    private int id;
    private int sort;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
