/*
 * Builds a course's management screen as a flat list of typed rows for CourseManageAdapter, and
 * handles the adapter's two callbacks. onCreate loads the teaching team on a worker thread.
 * showRows then rebuilds items on the UI thread in a fixed order, with teachers and assistants
 * split by role. The add buttons open an invite page in the web launcher. The numbering switch
 * posts the new format to the server and updates the course only when the server confirms it.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnoren.fanya.aphone.WebLauncher;
import com.elnoren.fanya.common.UserManager;
import com.elnoren.fanya.common.api.AppUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.elnoren.mobile.fanya.CourseTeacher;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.NetworkUtils;
import com.fanzhou.util.ToastUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A course's management screen (extra "course"): its details, introduction, teaching team with
 * buttons to add teachers and assistants, the chapter numbering switch (saved on the server) and
 * the delete row.
 */
public class CourseManageActivity extends BaseActivity implements CourseManageAdapter.OnItemActionListener {

    /**
     * Taken from the intent once and shared with the adapter. It is read here for its id and
     * introduction, and its bulletformat is written only after a confirmed save.
     */
    private Course course;
    private final List<CourseManageItem> items = new ArrayList<CourseManageItem>();
    private CourseManageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_manage);
        course = getIntent().getParcelableExtra("course");
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_manage);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CourseManageAdapter(items, this);
        adapter.setCourse(course);
        adapter.setListener(this);
        list.setAdapter(adapter);
        loadTeam();
    }

    /**
     * Fetches the team's "data" array and parses each element as a CourseTeacher. On any failure
     * the partial list is dropped and an error toast shows, yet showRows still runs with the empty
     * team so the fixed rows appear.
     */
    private void loadTeam() {
        final String url = AppUrls.getCourseTeachersUrl(course.id);
        new Thread() {
            @Override
            public void run() {
                final List<CourseTeacher> team = new ArrayList<CourseTeacher>();
                try {
                    JSONArray data = new JSONObject(NetworkUtils.fetchString(url)).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        team.add(JsonHelper.getInstance().fromJson(data.getString(i), CourseTeacher.class));
                    }
                } catch (Exception e) {
                    // Drops teachers parsed before the failure, so no half-read team is shown.
                    team.clear();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(CourseManageActivity.this, R.string.error_data);
                        }
                    });
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRows(team);
                    }
                });
            }
        }.start();
    }

    private void showRows(List<CourseTeacher> team) {
        // Rebuilt from scratch on every call, so repeated loads never duplicate rows.
        items.clear();
        items.add(new CourseManageItem(CourseManageItem.TYPE_DETAIL));
        CourseManageItem introduction = new CourseManageItem(CourseManageItem.TYPE_INTRODUCTION);
        // The introduction row is flagged empty when infocontent is null or only whitespace.
        introduction.setEmpty(course.infocontent == null || course.infocontent.trim().isEmpty());
        items.add(introduction);
        items.add(new CourseManageItem(CourseManageItem.TYPE_TEACHER_TEAM));
        List<CourseManageItem> assistants = new ArrayList<CourseManageItem>();
        // Role 3 teachers are held back for the assistant section, and all others follow the
        // teacher header directly. For example, roles 1, 3, 1 give: detail, introduction, teacher
        // header, two teachers, assistant header, one assistant, numbering, delete.
        for (CourseTeacher teacher : team) {
            (teacher.getRole() == 3 ? assistants : items).add(new CourseManageItem(CourseManageItem.TYPE_TEACHER, teacher));
        }
        CourseManageItem assistantTeam = new CourseManageItem(CourseManageItem.TYPE_ASSISTANT_TEAM);
        assistantTeam.setEmpty(assistants.isEmpty());
        items.add(assistantTeam);
        items.addAll(assistants);
        items.add(new CourseManageItem(CourseManageItem.TYPE_SERIAL_NUMBER));
        items.add(new CourseManageItem(CourseManageItem.TYPE_DELETE));
        adapter.notifyDataSetChanged();
    }

    /** A team's add button: the page where teachers (or assistants, role 3) are invited. */
    @Override
    public void onItemClick(CourseManageItem item) {
        // Only the assistant header invites role 3; any other item invites role 1. The course id
        // and the role are formatted into the add-teacher URL in that order.
        int role = item.getType() == CourseManageItem.TYPE_ASSISTANT_TEAM ? 3 : 1;
        WebLauncher.getInstance().open(this, getString(role == 3 ? R.string.course_add_assistant
                : R.string.course_add_teacher), 1, String.format(AppUrls.getAddTeacherUrl(), course.id, role));
    }

    /** The numbering switch: chapters numbered ("Number") or dotted ("Dot"), saved for the course. */
    @Override
    public void onSwitchChanged(boolean isChecked) {
        // The switch on means "Number" and off means "Dot"; this is the value sent as
        // bulletformat.
        final String format = isChecked ? "Number" : "Dot";
        new Thread() {
            @Override
            public void run() {
                boolean saved;
                try {
                    Charset utf8 = Charset.forName("UTF-8");
                    MultipartEntity form = new MultipartEntity();
                    form.addPart("courseid", new StringBody(course.id, utf8));
                    form.addPart("puid", new StringBody(String.valueOf(UserManager.getPuid(CourseManageActivity.this)), utf8));
                    form.addPart("bulletformat", new StringBody(format, utf8));
                    // Counts as saved only when the reply's "result" is 1. A missing field, any
                    // other value or any exception counts as a failure.
                    saved = new JSONObject(NetworkUtils.postMultipart(AppUrls.getBulletFormatUrl(), form)).optInt("result") == 1;
                } catch (Exception e) {
                    saved = false;
                }
                final boolean done = saved;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success only the in-memory course takes the new format. On failure
                        // the course keeps its old format, and the rows are rebound after the
                        // error toast.
                        if (done) {
                            course.bulletformat = format;
                        } else {
                            ToastUtil.showToast(CourseManageActivity.this, R.string.error_data);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }.start();
    }
}
