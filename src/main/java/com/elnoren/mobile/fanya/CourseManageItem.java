package com.elnoren.mobile.fanya;

/**
 * A row of a course's management screen: its type (TYPE_*), the team member a teacher row shows,
 * and whether the part the row heads is empty.
 */
public class CourseManageItem {

    public static final int TYPE_DETAIL = 17920;
    public static final int TYPE_INTRODUCTION = 17921;
    public static final int TYPE_TEACHER_TEAM = 17922;
    public static final int TYPE_ASSISTANT_TEAM = 17923;
    public static final int TYPE_DELETE = 17924;
    public static final int TYPE_TEACHER = 17925;
    public static final int TYPE_SERIAL_NUMBER = 17926;

    private final int type;
    private CourseTeacher courseTeacher;
    private boolean empty;

    public CourseManageItem(int type) {
        this.type = type;
    }

    public CourseManageItem(int type, CourseTeacher courseTeacher) {
        this.type = type;
        this.courseTeacher = courseTeacher;
    }

    public int getType() {
        return type;
    }

    public CourseTeacher getCourseTeacher() {
        return courseTeacher;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }
}
