package com.elnoren.fanya.common.api;

import com.elnoren.mobile.ApiUrls;
import com.fanzhou.util.EncodeUtil;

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

    /** A course mission's web page; format it with the course id, class id. */
    public static String getTestMissionUrl() {
        return ApiUrls.getServer() + "/page/testmission?courseid=%s&clazzid=%s";
    }

    /** A course mission's web page; format it with the course id, class id, from, puid. */
    public static String getDatumUrl() {
        return ApiUrls.getServer() + "/page/datum?courseid=%s&clazzid=%s&from=%d&puid=%s";
    }

    /** A course mission's web page; format it with the course id, class id, puid, from. */
    public static String getKnowledgeUrl() {
        return ApiUrls.getServer() + "/page/knowledge?courseid=%s&clazzid=%s&puid=%s&from=%d";
    }

    /** A course mission's web page; format it with the course id, class id, from, puid, active id. */
    public static String getThesisUrl() {
        return ApiUrls.getServer() + "/page/thesis?courseid=%s&clazzid=%s&from=%d&puid=%s&activeid=%s";
    }

    /** A course mission's web page; format it with the course id, class id, puid, from. */
    public static String getMissionPptUrl() {
        return ApiUrls.getServer() + "/page/missionppt?courseid=%s&clazzid=%s&puid=%s&from=%d";
    }

    /** A course mission's web page; format it with the course id, class id, from, puid, active id. */
    public static String getGradeUrl() {
        return ApiUrls.getServer() + "/page/grade?courseid=%s&clazzid=%s&from=%d&puid=%s&activeid=%s";
    }

    /** A course mission's web page; format it with the course id, class id, puid, type. */
    public static String getGroupMissionUrl() {
        return ApiUrls.getServer() + "/page/groupmission?courseid=%s&clazzid=%s&puid=%s&type=%d";
    }

    /** A course mission's web page; format it with the course id, class id, from, puid, active id. */
    public static String getSelPersonUrl() {
        return ApiUrls.getServer() + "/page/selperson?courseid=%s&clazzid=%s&from=%d&puid=%s&activeid=%s";
    }

    /** A course mission's web page; format it with the course id, class id, puid, type, active id, from. */
    public static String getDiscussMissionUrl() {
        return ApiUrls.getServer() + "/page/discuss?courseid=%s&clazzid=%s&puid=%s&type=%d&activeid=%s&from=%d";
    }

    /** A course mission's web page; format it with the course id, class id, from, puid, active id. */
    public static String getPreemptiveAnswerUrl() {
        return ApiUrls.getServer() + "/page/preemptiveanswer?courseid=%s&clazzid=%s&from=%d&puid=%s&activeid=%s";
    }

    /** A course mission's web page; format it with the course id, class id, puid, from. */
    public static String getSignInUrl() {
        return ApiUrls.getServer() + "/page/signin?courseid=%s&clazzid=%s&puid=%s&from=%d";
    }

    /** A course mission's web page; format it with the course id, class id, puid, user id, from. */
    public static String getVoteQuestionUrl() {
        return ApiUrls.getServer() + "/page/votequestion?courseid=%s&clazzid=%s&puid=%s&uid=%s&from=%d";
    }

    /** The course's missions. */
    public static String getCourseMissionsUrl(String courseId) {
        return ApiUrls.getServer() + "/fanya/missions?courseid=" + encode(courseId);
    }

    /** Adds a mission to a course (POST courseid, puid, title, content). */
    public static String getAddMissionUrl() {
        return ApiUrls.getServer() + "/fanya/mission/add";
    }

    /** The missions the teacher keeps in the personal library. */
    public static String getMissionLibraryUrl(String puid) {
        return ApiUrls.getServer() + "/fanya/missions/library?puid=" + encode(puid);
    }

    /** A course's teaching team. */
    public static String getCourseTeachersUrl(String courseId) {
        return ApiUrls.getServer() + "/fanya/course/teachers?courseid=" + encode(courseId);
    }

    /** Sets how a course numbers its chapters (POST courseid, puid, bulletformat). */
    public static String getBulletFormatUrl() {
        return ApiUrls.getServer() + "/fanya/course/bulletformat";
    }

    /** The page that invites a course's teachers; format it with the course id and the role (3: assistant). */
    public static String getAddTeacherUrl() {
        return ApiUrls.getServer() + "/page/addteacher?courseid=%s&role=%d";
    }

    /** A teacher's study records of a course; format it with the course id. */
    public static String getTeacherStudyUrl() {
        return ApiUrls.getServer() + "/page/teacherstudy?courseid=%s";
    }

    /** A student's study records in a class; format it with the course id and the class id. */
    public static String getStudentStudyUrl() {
        return ApiUrls.getServer() + "/page/studentstudy?courseid=%s&classid=%s";
    }

    /** A course's scores; format it with the course id. */
    public static String getCourseScoreUrl() {
        return ApiUrls.getServer() + "/page/coursescore?courseid=%s";
    }

    /** A class's notice page. */
    public static String getCourseNoticeUrl(String courseId, String classId) {
        return ApiUrls.getServer() + "/page/coursenotice?courseid=" + encode(courseId) + "&classid=" + encode(classId);
    }

    /** A course's discussion board. */
    public static String getCourseBbsUrl(String bbsid, String courseId, String classId) {
        return ApiUrls.getServer() + "/page/coursebbs?bbsid=" + encode(bbsid) + "&courseid=" + encode(courseId)
                + "&classid=" + encode(classId);
    }

    /** The lesson a course chat's class has open; format it with a key and the chat id. */
    public static String getChatInfoUrl() {
        return ApiUrls.getServer() + "/fanya/chatinfo?key=%s&chatid=%s";
    }

    private static String encode(String value) {
        return EncodeUtil.encode(value);
    }
}
