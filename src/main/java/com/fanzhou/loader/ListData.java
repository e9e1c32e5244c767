package com.fanzhou.loader;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a list the server sends as {"list": [...]}.
 */
public class ListData<T> {

    private List<T> list = new ArrayList<>();

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
