package com.elnoren.fanya.common.model;

/**
 * The course and class the user opened last; the course screens read them.
 */
public final class CurrentSelection {

    public static Course course;
    public static Clazz clazz;

    private CurrentSelection() {
    }
}
