package com.elnoren.fanya.aphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * Opens web pages of the course area in the app's web viewer.
 */
public class WebLauncher {

    private static final WebLauncher INSTANCE = new WebLauncher();

    public static WebLauncher getInstance() {
        return INSTANCE;
    }

    /** Opens the URL under the title; useClientTool is the viewer's tool-bar setting. */
    public void open(Context context, String title, int useClientTool, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        params.setUseClientTool(useClientTool);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens a course's discussion board (the board, its type, the course and the class). */
    public void openBbs(Context context, String bbsid, int type, String courseId, String classId) {
        open(context, "", 2, com.elnoren.fanya.common.api.AppUrls.getCourseBbsUrl(bbsid, courseId, classId));
    }

    /** Enters a student's class: the course's page for the class, in a new task when asked. */
    public void launch(Activity activity, com.elnoren.fanya.common.model.Clazz clazz, boolean newTask) {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(clazz.course.name);
        params.setUrl(String.format(com.elnoren.fanya.common.api.AppUrls.getStudentCourseUrl(), clazz.course.id, clazz.id));
        params.setUseClientTool(1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }
}
