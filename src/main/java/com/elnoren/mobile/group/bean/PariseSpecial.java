package com.elnoren.mobile.group.bean;

/**
 * A praised special (a collection of topics), shown by its cover.
 */
public class PariseSpecial {

    private String name;
    private String creatorName;
    private String cover;

    public String getName() {
        return name;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCover() {
        return cover;
    }
}
