/*
 * Lets the user pick one chapter of a course. onCreate reads the course and wires the list, then
 * fetches the chapter list on a worker thread and posts the outcome to the main thread, where
 * show() fills the two parallel lists behind the adapter. A tap on row n reads chapters[n], so
 * chapters and labels must stay index-aligned. The pick is returned to the caller as the result,
 * and the screen closes.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.fanzhou.util.NetworkUtils;
import com.fanzhou.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a chapter of the course it is given (extra "course"): lists the course's chapters from the
 * server; a picked chapter comes back as RESULT_OK with the course, chapterId and chapterName.
 */
public class CourseChapterSelectorActivity extends Activity {

    /**
     * Bound to the main looper so the worker thread's outcome is handled on the UI thread, where
     * the adapter and its lists may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Raw chapter objects; index i matches row i of labels, which is what the adapter displays.
     */
    private final List<JSONObject> chapters = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_chapter_selector);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.res_course_chapter);
        final Course course = getIntent().getParcelableExtra("course");
        // Without a course there is nothing to load, so the screen closes at once without setting
        // a result.
        if (course == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tvContent)).setText(course.name);
        ListView list = (ListView) findViewById(R.id.lv_chapter);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject chapter = chapters.get(position);
                Intent data = new Intent();
                data.putExtra("course", (android.os.Parcelable) course);
                data.putExtra("chapterId", chapter.optString("id"));
                data.putExtra("chapterName", chapter.optString("name"));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                JSONArray found = null;
                try {
                    // Any exception, whether from the network or from malformed JSON, ends with a
                    // fixed failure message. A reply without a "chapters" array uses its "msg"
                    // text instead, which optString turns into "" if that is absent too.
                    JSONObject reply = new JSONObject(NetworkUtils.fetchString(ApiUrls.getCourseChaptersUrl(course.id)));
                    found = reply.optJSONArray("chapters");
                    if (found == null) {
                        error = reply.optString("msg");
                    }
                } catch (Exception e) {
                    error = "加载失败，请检查网络";
                }
                final JSONArray loaded = found;
                final String message = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(loaded, message);
                    }
                });
            }
        }).start();
    }

    private void show(JSONArray loaded, String error) {
        // The reply may arrive after the user has left; in that case it is dropped.
        if (isFinishing()) {
            return;
        }
        if (loaded == null) {
            ToastUtil.showToast(this, error);
            return;
        }
        for (int i = 0; i < loaded.length(); i++) {
            JSONObject chapter = loaded.optJSONObject(i);
            chapters.add(chapter);
            // Row text is the chapter's "label" and "name" joined by a space, so label "1.2" and
            // name "Intro" show as "1.2 Intro".
            labels.add(chapter.optString("label") + " " + chapter.optString("name"));
        }
        adapter.notifyDataSetChanged();
    }
}
