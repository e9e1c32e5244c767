package com.fanzhou.loader;

import java.util.List;

/**
 * A list a load gave, as Result's data.
 */
public class ListData<T> {

    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
