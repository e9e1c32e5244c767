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

    /** The teacher's courses, each with its classes. */
    public static String getCoursesUrl(String puid) {
        return ApiUrls.getServer() + "/fanya/courses?puid=" + encode(puid);
    }

    /** A course's details with its knowledge tree. */
    public static String getCourseUrl(String courseId, String puid) {
        return ApiUrls.getServer() + "/fanya/course?courseid=" + encode(courseId) + "&puid=" + encode(puid);
    }

    /** The classes a student is in, each with its course. */
    public static String getClazzesUrl(String userId) {
        return ApiUrls.getServer() + "/fanya/clazzes?userid=" + encode(userId);
    }

    /** A class of the given course. */
    public static String getClazzUrl(String clazzId, String courseId) {
        return ApiUrls.getServer() + "/fanya/clazz?clazzid=" + encode(clazzId) + "&courseid=" + encode(courseId);
    }

    /** Makes the class the user's current class of the course. */
    public static String getSelectClazzUrl(String courseId, String clazzId, String puid) {
        return ApiUrls.getServer() + "/fanya/selectclazz?courseid=" + encode(courseId) + "&clazzid=" + encode(clazzId)
                + "&puid=" + encode(puid);
    }

    /** Saves a course's chapter order (POST courseid and data). */
    public static String getKnowledgeSortUrl() {
        return ApiUrls.getServer() + "/fanya/knowledge/sort";
    }

    /** A student's study statistics in a class. */
    public static String getStudyStatisticsUrl(String courseId, String clazzId, String puid) {
        return ApiUrls.getServer() + "/fanya/statistics?courseid=" + encode(courseId) + "&clazzid=" + encode(clazzId)
                + "&puid=" + encode(puid);
    }

    /** A course's information page; format it with the course id and the class id. */
    public static String getCourseInfoUrl() {
        return ApiUrls.getServer() + "/page/courseinfo?courseid=%s&clazzid=%s";
    }

    /** A page of a course's resources (20 a page, from 1), in a folder (rootId) and matching a key. */
    public static String getCourseResourcesUrl(String courseId, String rootId, String key, int page) {
        return ApiUrls.getServer() + "/fanya/resources?courseid=" + encode(courseId) + "&rootid=" + encode(rootId)
                + "&key=" + encode(key) + "&page=" + page + "&pagesize=20";
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : java.net.URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
