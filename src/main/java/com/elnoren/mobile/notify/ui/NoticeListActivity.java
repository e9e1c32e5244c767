package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.fanya.aphone.WebLauncher;
import com.elnoren.fanya.common.api.AppUrls;
import com.elnoren.mobile.app.BaseActivity;

/** A course's notices (extra "courseId"): the course's notice page, in the web viewer. */
public class NoticeListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebLauncher.getInstance().open(this, "", 2, AppUrls.getCourseNoticeUrl(getIntent().getStringExtra("courseId"), ""));
        finish();
    }
}
