package com.elnoren.fanya.common.model;

import java.io.Serializable;

/**
 * A class of a course.
 */
public class Clazz implements Serializable {

    private String id;
    private String name;
    /** The class's course. */
    public Course course;
    /** 0: the student may not leave the class. */
    public int isretire;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
