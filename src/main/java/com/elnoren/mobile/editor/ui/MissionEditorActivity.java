/*
 * Validates the title on the UI thread and posts the mission on a background thread. It then
 * returns to the UI thread to finish with RESULT_OK or to show the error message. The publishing
 * flag blocks a second tap while a request is in flight. addMission is static and does the whole
 * request, so it can be called without this screen.
 */
package com.elnoren.mobile.editor.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elnoren.fanya.common.UserManager;
import com.elnoren.fanya.common.api.AppUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.fanzhou.util.NetworkUtils;
import com.fanzhou.util.ToastUtil;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * Writes a new mission for a course (extra "courseId"): a title and its content, published to
 * the course; RESULT_OK once the server took it.
 */
public class MissionEditorActivity extends BaseActivity {

    private EditText titleEdit;
    private EditText contentEdit;
    /**
     * Set before the worker thread starts and cleared on the UI thread when it ends. It is only
     * touched on the UI thread, so repeated taps cannot start two uploads.
     */
    private boolean publishing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_editor);
        titleEdit = (EditText) findViewById(R.id.et_title);
        contentEdit = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Button publish = (Button) findViewById(R.id.btnRight);
        publish.setText(R.string.mission_publish);
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    private void publish() {
        if (publishing) {
            return;
        }
        // The title is trimmed and must not be empty; the content is sent exactly as typed and may
        // be empty.
        final String title = titleEdit.getText().toString().trim();
        final String content = contentEdit.getText().toString();
        if (title.isEmpty()) {
            ToastUtil.showToast(this, R.string.mission_title_hint);
            return;
        }
        final String courseId = getIntent().getStringExtra("courseId");
        publishing = true;
        new Thread() {
            @Override
            public void run() {
                // The network call runs off the UI thread. Its outcome is a message string, where
                // null means success.
                final String message = addMission(MissionEditorActivity.this, courseId, title, content);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on both outcomes, so a failed publish can be tried again.
                        publishing = false;
                        if (message == null) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showToast(MissionEditorActivity.this, message);
                        }
                    }
                });
            }
        }.start();
    }

    /** Adds the mission to the course; null when the server took it, else what went wrong. */
    public static String addMission(Context context, String courseId, String title, String content) {
        try {
            Charset utf8 = Charset.forName("UTF-8");
            MultipartEntity form = new MultipartEntity();
            // Each field is sent as a UTF-8 text part of a multipart form. The puid comes from
            // UserManager and is converted with String.valueOf.
            form.addPart("courseid", new StringBody(courseId, utf8));
            form.addPart("puid", new StringBody(String.valueOf(UserManager.getPuid(context)), utf8));
            form.addPart("title", new StringBody(title, utf8));
            form.addPart("content", new StringBody(content, utf8));
            JSONObject reply = new JSONObject(NetworkUtils.postMultipart(AppUrls.getAddMissionUrl(), form));
            // A "result" of 1 means success and returns null. Otherwise the server's "errorMsg" is
            // returned, or the generic error text when that key is absent.
            return reply.optInt("result") == 1 ? null : reply.optString("errorMsg", context.getString(R.string.error_data));
        } catch (Exception e) {
            // Any failure, whether network, JSON parsing or form building, comes back as the
            // generic error text.
            return context.getString(R.string.error_data);
        }
    }
}
