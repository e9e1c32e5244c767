/*
 * Shows the titles of a course's missions. onResume reloads whenever a course argument is present,
 * doInBackground turns the server's "data" array into a list of titles, and loadSuccess swaps them
 * into the adapter and toggles the empty text.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.BaseHttpLoadFragment;
import com.elnoren.fanya.common.api.AppUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.fanzhou.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The missions of a course (argument "course"), loaded each time the screen shows, newest last.
 */
public class MissionFragment extends BaseHttpLoadFragment {

    private Course course;
    private final List<String> titles = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    public static MissionFragment newInstance(Bundle args) {
        MissionFragment fragment = new MissionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments, course stays null and onResume skips loading, leaving the list empty.
        course = getArguments() == null ? null : (Course) getArguments().getParcelable("course");
        View view = inflater.inflate(R.layout.fragment_mission, container, false);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_attachment, titles);
        ((ListView) view.findViewById(R.id.lv_mission)).setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (course != null) {
            load();
        }
    }

    @Override
    protected Object doInBackground() {
        try {
            JSONObject reply = new JSONObject(NetworkUtils.fetchString(AppUrls.getCourseMissionsUrl(course.id)));
            // A reply without "data" yields an empty list, which clears the shown titles. An
            // element missing "title" throws, and any exception makes the method return null
            // instead.
            JSONArray data = reply.optJSONArray("data");
            List<String> loaded = new ArrayList<String>();
            for (int i = 0; data != null && i < data.length(); i++) {
                loaded.add(data.getJSONObject(i).getString("title"));
            }
            return loaded;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void loadSuccess(Object result) {
        // A null result keeps the titles already shown, so a failed reload does not blank the
        // list; the empty view follows whatever titles remain.
        if (result != null) {
            titles.clear();
            titles.addAll((List<String>) result);
            adapter.notifyDataSetChanged();
        }
        emptyView.setVisibility(titles.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
