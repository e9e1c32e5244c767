package com.elnoren.fanya.common.api;

import com.elnoren.mobile.ApiUrls;

/**
 * Addresses of the server's web pages that the app opens, built from the one server setting.
 */
public final class AppUrls {

    private AppUrls() {
    }

    public static String getFeedbackUrl() {
        return ApiUrls.getServer() + "/page/feedback";
    }

    public static String getSignUpUrl() {
        return ApiUrls.getServer() + "/page/signup";
    }

    /** Ends in a query, so that more parameters can follow with "&". */
    public static String getFindPasswordUrl() {
        return ApiUrls.getServer() + "/page/findpwd?from=app";
    }

    public static String getOrgLoginUrl() {
        return ApiUrls.getServer() + "/page/orglogin";
    }

    /** The page where a student binds or checks the student number. */
    public static String getBindStudentUrl() {
        return ApiUrls.getServer() + "/page/bindstudent";
    }

    /** A teacher's course page; format it with the course id. */
    public static String getTeacherCourseUrl() {
        return ApiUrls.getServer() + "/page/teachercourse?courseid=%s";
    }

    /** A student's course page; format it with the course id and the class id. */
    public static String getStudentCourseUrl() {
        return ApiUrls.getServer() + "/page/studentcourse?courseid=%s&classid=%s";
    }

    /** A group's page (a service group, say). */
    public static String getGroupUrl(String groupId, String bbsid) {
        return ApiUrls.getServer() + "/page/group?groupid=" + groupId + "&bbsid=" + bbsid;
    }
}
