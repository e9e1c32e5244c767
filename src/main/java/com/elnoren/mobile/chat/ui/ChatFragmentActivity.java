package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.common.ChatExtraKeys;

/**
 * Opens a chat of the type it is given (ChatExtraKeys.EXTRA_CHAT_TYPE): a course's group chat,
 * with its course (extra "courseInfo"), in the course chat screen.
 */
public class ChatFragmentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, CourseChatActivity.class);
        intent.putExtra(ChatExtraKeys.EXTRA_CHAT_TYPE, getIntent().getIntExtra(ChatExtraKeys.EXTRA_CHAT_TYPE, 0));
        intent.putExtra("imGroupName", getIntent().getStringExtra(""));
        intent.putExtra("chatCourseInfo", (android.os.Parcelable) getIntent().getParcelableExtra("courseInfo"));
        startActivity(intent);
        finish();
    }
}
