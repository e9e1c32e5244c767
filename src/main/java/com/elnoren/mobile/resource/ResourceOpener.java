package com.elnoren.mobile.resource;

import android.content.Context;

import com.elnoren.fanya.aphone.WebLauncher;
import com.elnoren.fanya.common.api.AppUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;

/**
 * Opens an item of the course list: a web link on its page, a teacher's course on its course page, a student's class on
 * the class's course page.
 */
public class ResourceOpener {

    private final Context context;

    public ResourceOpener(Context context) {
        this.context = context;
    }

    public void open(Resource resource) {
        Object contents = ResourceContentUtils.parseContent(resource);
        if (contents instanceof ResWeb) {
            ResWeb web = (ResWeb) contents;
            WebLauncher.getInstance().open(context, web.getResTitle(), 0, web.getResUrl());
        } else if (contents instanceof Course) {
            Course course = (Course) contents;
            WebLauncher.getInstance().open(context, course.name, 2, String.format(AppUrls.getTeacherCourseUrl(), course.id));
        } else if (contents instanceof Clazz) {
            Clazz clazz = (Clazz) contents;
            WebLauncher.getInstance().open(context, clazz.course.name, 2,
                    String.format(AppUrls.getStudentCourseUrl(), clazz.course.id, clazz.getId()));
        }
    }
}
