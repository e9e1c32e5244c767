package com.elnoren.mobile.live;

/**
 * A live's state as the server reports it: 0 not started, 1 live, 3 interrupted, 4 ended.
 */
public class LiveStatus {

    private int livestatus;

    public int getLivestatus() {
        return livestatus;
    }
}
