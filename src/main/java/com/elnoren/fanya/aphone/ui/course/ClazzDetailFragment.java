/*
 * Shows one class with two tabs, each backed by a child fragment in fl_content. The study tab
 * loads the student's statistics page for the class, and the data tab loads the course's resource
 * list. The class is resolved once in onCreate. Every tab action needs both the class and its
 * course, so if either is missing the title stays unset and the tabs do nothing. The tab state
 * lives in the two TextViews' selected flags, and showStudy and showData keep them in step.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.fanya.common.UserManager;
import com.elnoren.fanya.common.api.AppUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.CurrentSelection;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;

/**
 * A student's class: its course's name and class name over two tabs, the student's study
 * statistics in the class and the course's resources. The class comes from the "clazz" argument,
 * else from CurrentSelection.
 */
public class ClazzDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null when neither the argument nor CurrentSelection holds a class, so every use checks it
     * first.
     */
    private Clazz clazz;
    private TextView studyTab;
    private TextView dataTab;

    public static ClazzDetailFragment newInstance(Clazz clazz) {
        ClazzDetailFragment fragment = new ClazzDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("clazz", clazz);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments can be absent when the fragment is built without newInstance, so they are
        // checked before being read.
        clazz = getArguments() == null ? null : (Clazz) getArguments().getParcelable("clazz");
        if (clazz == null) {
            clazz = CurrentSelection.clazz;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.clazz_detail_fragment, container, false);
        TextView title = (TextView) view.findViewById(R.id.tvTitle);
        view.findViewById(R.id.btnLeft).setOnClickListener(this);
        studyTab = (TextView) view.findViewById(R.id.tv_tab_study);
        dataTab = (TextView) view.findViewById(R.id.tv_tab_data);
        studyTab.setOnClickListener(this);
        dataTab.setOnClickListener(this);
        if (clazz != null && clazz.course != null) {
            title.setText(clazz.course.name + " - " + clazz.name);
            // After recreation the child fragment manager restores the tab fragment that was
            // shown, so only a first creation puts one in.
            if (savedInstanceState == null) {
                showStudy();
            }
        }
        return view;
    }

    private void showStudy() {
        studyTab.setSelected(true);
        dataTab.setSelected(false);
        // The puid is taken from the kept course user, else from the logged-in user, and may be
        // null.
        String url = AppUrls.getStudyStatisticsUrl(clazz.course.id, clazz.id, UserManager.getPuid(getActivity()));
        show(StudyDetailFragment.newInstance(url, clazz));
    }

    private void showData() {
        studyTab.setSelected(false);
        dataTab.setSelected(true);
        show(CourseResourceFragment.newInstance(clazz.course.id, null, null, 1));
    }

    private void show(Fragment fragment) {
        // replace removes whichever tab fragment was shown before, so fl_content holds only one
        // child at a time.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnLeft) {
            getActivity().finish();
        } else if (clazz != null && clazz.course != null && id == R.id.tv_tab_study && !studyTab.isSelected()) {
            showStudy();
        } else if (clazz != null && clazz.course != null && id == R.id.tv_tab_data && !dataTab.isSelected()) {
            showData();
        }
    }
}
