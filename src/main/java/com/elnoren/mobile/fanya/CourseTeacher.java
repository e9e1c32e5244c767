package com.elnoren.mobile.fanya;

/**
 * A member of a course's teaching team: the person's id and name, and the role (3: assistant,
 * otherwise teacher).
 */
public class CourseTeacher {

    private String personId;
    private String personName;
    private int role;

    public String getPersonId() {
        return personId;
    }

    public String getPersonName() {
        return personName;
    }

    public int getRole() {
        return role;
    }
}
