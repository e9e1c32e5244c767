package com.elnoren.mobile.resource;

/**
 * A cloud disk file of a resource list: its name, size and icon.
 */
public class YunPan {

    private String name;
    private String size;
    private String icon;

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getIcon() {
        return icon;
    }

}
