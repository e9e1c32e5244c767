/*
 * Turns a course's JSON into a ChatCourseInfo and opens the matching course page in WebLauncher,
 * titled with the course name. The teacher page is built from the course id; the student page
 * needs the course id and the class id.
 */
package com.elnoren.mobile.fanya;

import android.app.Activity;

import com.elnoren.fanya.aphone.WebLauncher;
import com.elnoren.fanya.common.api.AppUrls;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.fanzhou.common.JsonHelper;

/** Opens a course's own space from elsewhere (a course chat): the teacher's or the student's page. */
public final class FanyaNavigator {

    private FanyaNavigator() {
    }

    public static void openTeacherCourse(Activity activity, String courseJson) {
        ChatCourseInfo course = JsonHelper.getInstance().fromJson(courseJson, ChatCourseInfo.class);
        // The teacher URL template is filled with the course id only.
        WebLauncher.getInstance().open(activity, course.getCoursename(), 1,
                String.format(AppUrls.getTeacherCourseUrl(), course.getCourseid()));
    }

    public static void openStudentCourse(Activity activity, String courseJson) {
        ChatCourseInfo course = JsonHelper.getInstance().fromJson(courseJson, ChatCourseInfo.class);
        // The student URL template gets the course id first and then the class id, in that order.
        WebLauncher.getInstance().open(activity, course.getCoursename(), 1,
                String.format(AppUrls.getStudentCourseUrl(), course.getCourseid(), course.getClassid()));
    }
}
