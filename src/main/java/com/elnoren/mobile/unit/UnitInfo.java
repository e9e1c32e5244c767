package com.elnoren.mobile.unit;

/**
 * The unit (school or library) the user belongs to; dxfid is its id on the unit login server.
 */
public class UnitInfo {

    private String id;
    private String name;
    private String dxfid;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDxfid() {
        return dxfid;
    }
}
