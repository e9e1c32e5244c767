package com.elnoren.mobile.chat.event;

import com.elnoren.mobile.chat.AttChatCourse;

/** A lesson of a course was opened: the course message that tells of it. */
public class LessonOpenEvent {

    private final AttChatCourse course;

    public LessonOpenEvent(AttChatCourse course) {
        this.course = course;
    }

    public AttChatCourse getCourse() {
        return course;
    }
}
