/*
 * Turns a CourseGroupInfo into a comma-joined parameter string, chosen by a role type from
 * RoleType and by the info's own role from GroupType. buildParam dispatches on the role type. The
 * class role yields a single class-id or course-id entry, while the course and group roles share
 * one builder that only produces output for TYPE_NONE. Each key is joined to its value with no
 * separator, and every unmatched case yields an empty string.
 */
package com.elnoren.mobile.group.topic;

/**
 * 课程参数配置类，构建专辑请求参数
 *
 * @see GroupType 频道类型
 * @see RoleType 角色类型
 */

public class CourseGroupParams {

    /**
     * Returns "" for a null info or an unknown roleType. For example, ROLE_COURSE with role
     * TYPE_NONE, class id "12" and course id "34" gives "classId0000001,classId12,courseId34".
     */
    public static String buildParam(CourseGroupInfo cInfo, int roleType) {
        if (cInfo == null) {
            return "";
        }
        String param = "";
        if (roleType == RoleType.ROLE_CLASS) {
            param = buildClassOrCourseParam(cInfo);
        } else if (roleType == RoleType.ROLE_GROUP) {
            param = buildRoleParam(cInfo);
        } else if (roleType == RoleType.ROLE_COURSE) {
            param = buildClassAndCourseParam(cInfo);
        }
        return param;
    }

    private static String buildRoleParam(CourseGroupInfo cInfo) {
        return buildClassAndCourseParam(cInfo);
    }

    /**
     * Only TYPE_NONE produces a value; the other three GroupType values and any unknown role give
     * "". A null id is concatenated as the text "null".
     */
    private static String buildClassAndCourseParam(CourseGroupInfo cInfo) {
        int userRole = cInfo.getRole();
        if (userRole == GroupType.TYPE_NONE) {
            return ParamKeys.DEFAULT_CLASS_ID + ParamKeys.SEPARATOR + ParamKeys.KEY_CLASS_ID + cInfo.getClassId() + ParamKeys.SEPARATOR
                    + ParamKeys.KEY_COURSE_ID + cInfo.getCourseId();
        } else if (userRole == GroupType.TYPE_COURSE || userRole == GroupType.TYPE_GROUP
                || userRole == GroupType.TYPE_CLASS) {
            return "";
        }
        return "";
    }

    /**
     * Role TYPE_NONE with class id "12" gives "classId12". TYPE_CLASS, TYPE_COURSE or TYPE_GROUP
     * with course id "34" gives "courseId34". Any other role, including the default -1, gives "".
     */
    private static String buildClassOrCourseParam(CourseGroupInfo cInfo) {
        int groupType = cInfo.getRole();
        if (groupType == GroupType.TYPE_NONE) {
            return ParamKeys.KEY_CLASS_ID + cInfo.getClassId();
        } else if (groupType == GroupType.TYPE_COURSE || groupType == GroupType.TYPE_GROUP
                || groupType == GroupType.TYPE_CLASS) {
            return ParamKeys.KEY_COURSE_ID + cInfo.getCourseId();
        }
        return "";
    }

    /** 频道角色类型 */
    public static class RoleType {

        public static final int ROLE_CLASS = 0;

        public static final int ROLE_COURSE = 1;

        public static final int ROLE_GROUP = 2;
    }

    /**
     * 频道类型
     *
     * @see RoleType 角色类型
     */
    public static class GroupType {

        public static final int TYPE_NONE = 0;

        public static final int TYPE_CLASS = 1;

        public static final int TYPE_COURSE = 2;

        public static final int TYPE_GROUP = 3;

    }

    static class ParamKeys {
        public static final String KEY_CLASS_ID = "classId";

        public static final String KEY_COURSE_ID = "courseId";

        public static final String DEFAULT_CLASS_ID = "classId0000001";

        public static final String SEPARATOR = ",";
    }
}
