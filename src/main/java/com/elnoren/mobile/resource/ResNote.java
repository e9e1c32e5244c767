package com.elnoren.mobile.resource;

/**
 * A note of a resource list: its summary.
 */
public class ResNote {

    private String summary;

    public String getSummary() {
        return summary;
    }

}
