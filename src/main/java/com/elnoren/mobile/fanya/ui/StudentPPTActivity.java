package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.chat.ChatCourseInfo;

/**
 * A student's H5 courseware of the lesson a class has begun, opened from the course's chat
 * (extras chatCourseInfo, clazzid, toChatUsername).
 */
public class StudentPPTActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChatCourseInfo course = getIntent().getParcelableExtra("chatCourseInfo");
        TextView view = new TextView(this);
        view.setPadding(24, 24, 24, 24);
        view.setText((course == null ? "" : course.getCoursename()) + " · 课件 "
                + getIntent().getIntExtra("", 0) + " · 班级 " + getIntent().getStringExtra("clazzid"));
        setContentView(view);
    }
}
