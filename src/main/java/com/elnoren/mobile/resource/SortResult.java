package com.elnoren.mobile.resource;

import java.util.List;

/** The server's answer to a reorder: the items it moved, each with its new order. */
public class SortResult {

    private List<SortResource> successList;

    public List<SortResource> getSuccessList() {
        return successList;
    }

    public void setSuccessList(List<SortResource> successList) {
        this.successList = successList;
    }
}
