/*
 * Builds its whole screen as a single padded text view in code, with no layout file.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.chat.ChatCourseInfo;

/** A course chat's course (extra "courseInfo"): its name, course and class, and the user's role. */
public class CourseInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.course_info);
        ChatCourseInfo course = getIntent().getParcelableExtra("courseInfo");
        TextView view = new TextView(this);
        view.setPadding(24, 24, 24, 24);
        // Without the extra, the empty view is still set as content, so the screen opens blank
        // rather than failing.
        if (course != null) {
            // Three lines, e.g. "Algebra", then "101 · 3", then "学生" for a student.
            view.setText(course.getCoursename() + "\n" + course.getCourseid() + " · " + course.getClassid()
                    + "\n" + (course.isTeacher() ? "教师" : "学生"));
        }
        setContentView(view);
    }
}
