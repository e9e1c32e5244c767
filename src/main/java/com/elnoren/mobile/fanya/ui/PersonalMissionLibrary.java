/*
 * Lists the missions kept in the current user's library and copies a tapped one into the course.
 * onCreate fetches the library on a worker thread and fills two parallel lists on the UI thread. A
 * tap passes that mission's title and content to add(), which calls
 * MissionEditorActivity.addMission off the UI thread and closes the screen when it reports no
 * error.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.common.UserManager;
import com.elnoren.fanya.common.api.AppUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.editor.ui.MissionEditorActivity;
import com.fanzhou.util.NetworkUtils;
import com.fanzhou.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The teacher's personal mission library: tapping a kept mission adds it to the course (extra
 * "course") and closes the library.
 */
public class PersonalMissionLibrary extends BaseActivity {

    private Course course;
    /**
     * Full mission objects, index-aligned with titles so that a tapped row position finds its
     * mission.
     */
    private final List<JSONObject> missions = new ArrayList<JSONObject>();
    private final List<String> titles = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the mission fragment's layout, so the same list and empty-text ids apply here.
        setContentView(R.layout.fragment_mission);
        course = getIntent().getParcelableExtra("course");
        adapter = new ArrayAdapter<String>(this, R.layout.item_attachment, titles);
        ListView list = (ListView) findViewById(R.id.lv_mission);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject mission = missions.get(position);
                add(mission.optString("title"), mission.optString("content"));
            }
        });
        // The library is looked up by the user's puid, not by the course.
        final String url = AppUrls.getMissionLibraryUrl(UserManager.getPuid(this));
        new Thread() {
            @Override
            public void run() {
                final List<JSONObject> loaded = new ArrayList<JSONObject>();
                try {
                    JSONArray data = new JSONObject(NetworkUtils.fetchString(url)).optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        loaded.add(data.getJSONObject(i));
                    }
                } catch (Exception e) {
                    // On failure nothing partial is kept and an error toast shows. The UI step
                    // below still runs, so the empty text appears.
                    loaded.clear();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(PersonalMissionLibrary.this, R.string.error_data);
                        }
                    });
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both lists are appended together to keep their positions matched.
                        missions.addAll(loaded);
                        for (JSONObject mission : loaded) {
                            titles.add(mission.optString("title"));
                        }
                        adapter.notifyDataSetChanged();
                        ((TextView) findViewById(R.id.tv_empty)).setVisibility(titles.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }.start();
    }

    private void add(final String title, final String content) {
        new Thread() {
            @Override
            public void run() {
                final String message = MissionEditorActivity.addMission(PersonalMissionLibrary.this, course.id, title, content);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null message means the mission was added and the library closes. Any
                        // other value is shown as the error, and the library stays open.
                        if (message == null) {
                            ToastUtil.showToast(PersonalMissionLibrary.this, R.string.mission_added);
                            finish();
                        } else {
                            ToastUtil.showToast(PersonalMissionLibrary.this, message);
                        }
                    }
                });
            }
        }.start();
    }
}
