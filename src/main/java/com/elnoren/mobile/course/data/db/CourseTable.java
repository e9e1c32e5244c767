package com.elnoren.mobile.course.data.db;

import com.elnoren.mobile.db.IdTable;

/**
 * The courses table; nothing reads it yet.
 */
public class CourseTable extends IdTable {

    public CourseTable() {
        super("tb_course");
    }
}
