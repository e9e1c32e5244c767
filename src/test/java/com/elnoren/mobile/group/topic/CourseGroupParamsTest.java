package com.elnoren.mobile.group.topic;

import static org.junit.Assert.assertEquals;

import com.elnoren.mobile.group.topic.CourseGroupParams.GroupType;
import com.elnoren.mobile.group.topic.CourseGroupParams.RoleType;

import org.junit.Test;

/**
 * Checks the string CourseGroupParams.buildParam builds from a CourseGroupInfo's role, class id
 * and course id for each RoleType. ROLE_CLASS gives only the class or course part, chosen by the
 * info's role, while ROLE_COURSE and ROLE_GROUP give one three-part list. An unset role, a pairing
 * that does not apply, unknown type 9 or null info each give an empty string.
 */
public class CourseGroupParamsTest {

    /**
     * Class id 12 and course id 34 differ, so "classId12" and "courseId34" show which id each case
     * picked.
     */
    private static CourseGroupInfo info(int role) {
        CourseGroupInfo info = new CourseGroupInfo();
        info.setRole(role);
        info.setClassId("12");
        info.setCourseId("34");
        return info;
    }

    @Test
    public void eachRoleGetsItsClassOrCourseString() {
        // For ROLE_CLASS a TYPE_NONE role picks the class id and a TYPE_COURSE role picks the
        // course id.
        assertEquals("classId12", CourseGroupParams.buildParam(info(GroupType.TYPE_NONE), RoleType.ROLE_CLASS));
        assertEquals("courseId34", CourseGroupParams.buildParam(info(GroupType.TYPE_COURSE), RoleType.ROLE_CLASS));
        // ROLE_COURSE and ROLE_GROUP give the same comma-joined list: a fixed first entry, then
        // the class part, then the course part.
        assertEquals("classId0000001,classId12,courseId34",
                CourseGroupParams.buildParam(info(GroupType.TYPE_NONE), RoleType.ROLE_COURSE));
        assertEquals("classId0000001,classId12,courseId34",
                CourseGroupParams.buildParam(info(GroupType.TYPE_NONE), RoleType.ROLE_GROUP));
    }

    @Test
    public void unsetRoleUnknownRoleTypeAndNoInfoGiveNothing() {
        assertEquals("", CourseGroupParams.buildParam(new CourseGroupInfo(), RoleType.ROLE_CLASS));
        // TYPE_CLASS with ROLE_COURSE is empty, though TYPE_NONE with the same role type gives the
        // full list.
        assertEquals("", CourseGroupParams.buildParam(info(GroupType.TYPE_CLASS), RoleType.ROLE_COURSE));
        assertEquals("", CourseGroupParams.buildParam(info(GroupType.TYPE_NONE), 9));
        assertEquals("", CourseGroupParams.buildParam(null, RoleType.ROLE_CLASS));
    }
}
