package com.elnoren.fanya.common.model;

import java.io.Serializable;

/**
 * A class of a course.
 */
public class Clazz implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
