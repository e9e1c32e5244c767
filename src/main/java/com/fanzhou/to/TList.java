package com.fanzhou.to;

import java.util.List;

/**
 * A server reply that carries a list.
 */
public class TList<T> {

    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
