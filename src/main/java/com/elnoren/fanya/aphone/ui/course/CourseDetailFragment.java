/*
 * Lists a course's chapters and units. onCreateView starts a load when a course is known.
 * doInBackground fetches the course through CourseApi, and loadSuccess replaces the course and
 * refills the single list the adapter holds. The sort button puts the course into CurrentSelection
 * and opens the knowledge editor for a result. A RESULT_OK answer shows the wait view again and
 * reloads.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.BaseHttpLoadFragment;
import com.elnoren.fanya.common.ErrorToaster;
import com.elnoren.fanya.common.api.CourseApi;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CurrentSelection;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A course's knowledge tree: loads the course's chapters and units from the server and lists
 * them; the sort button opens the chapter editor for the course and reloads once it saved.
 * The course comes from the "course" argument, else from CurrentSelection.
 */
public class CourseDetailFragment extends BaseHttpLoadFragment {

    /**
     * Request code that ties the editor's answer to onActivityResult; results with any other code
     * are ignored there.
     */
    private static final int REQUEST_SORT = 0x2c1;

    private Course course;
    /**
     * The adapter holds this very list, so it is cleared and refilled in place and never replaced.
     */
    private final ArrayList<Knowledge> knowledges = new ArrayList<Knowledge>();
    private KnowledgeListAdapter adapter;
    private View progressBar;

    public static CourseDetailFragment newInstance(Course course) {
        CourseDetailFragment fragment = new CourseDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("course", course);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        course = getArguments() == null ? null : (Course) getArguments().getParcelable("course");
        if (course == null) {
            course = CurrentSelection.course;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.course_detail_fragment, container, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(course == null ? "" : course.name);
        view.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Button sort = (Button) view.findViewById(R.id.btnRight);
        sort.setText(R.string.sort_chapter);
        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor opens only after a load has brought a chapter list; before that the
                // button does nothing.
                if (course != null && course.chapterList != null) {
                    CurrentSelection.course = course;
                    startActivityForResult(new Intent(getActivity(), TeacherCourseKnowledgeEditorActivity.class)
                            .putExtra("sortMode", 0), REQUEST_SORT);
                }
            }
        });
        progressBar = view.findViewById(R.id.pgWait);
        adapter = new KnowledgeListAdapter(getActivity(), knowledges, course);
        ((ListView) view.findViewById(R.id.lv_chapter)).setAdapter(adapter);
        // doInBackground reads course.id, so a load must not start without a course.
        if (course != null) {
            load();
        }
        return view;
    }

    @Override
    protected Object doInBackground() {
        // The callback may run off the main thread, so the error toast is posted to the UI thread.
        // The activity is read once, so a fragment that is no longer attached shows nothing.
        return CourseApi.getCourse(getActivity(), course.id, new CourseApi.JsonCallback() {
            @Override
            public void onResult(final JSONObject json, final boolean fromCache) {
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ErrorToaster.showError(activity, json, fromCache);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void loadSuccess(Object result) {
        // The wait view hides even when no course came back. In that case the list and the course
        // stay as they were.
        progressBar.setVisibility(View.GONE);
        if (result != null) {
            // The loaded course replaces the one from the arguments, so later reloads use the
            // server's copy and its id.
            course = (Course) result;
            knowledges.clear();
            if (course.chapterList != null) {
                knowledges.addAll(course.chapterList);
            }
            // The numbering style can change with each load, so it is handed to the adapter before
            // the redraw.
            adapter.setBulletFormat(course.bulletformat);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SORT && resultCode == Activity.RESULT_OK) {
            // The wait view shows again for the reload, and loadSuccess hides it when the reload
            // ends.
            progressBar.setVisibility(View.VISIBLE);
            load();
        }
    }
}
