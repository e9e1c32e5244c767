package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;

import com.elnoren.fanya.common.model.CourseProjectorScreenInfo;
import com.elnoren.mobile.chat.ui.CourseChatActivity;

/** The teacher's projection of the courseware of the lesson the class has begun. */
public class ProjectorFragment extends ScreenFragment {

    public static ProjectorFragment newInstance(Bundle args) {
        ProjectorFragment fragment = new ProjectorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected CharSequence describe(Bundle args) {
        CourseProjectorScreenInfo info = args.getParcelable("courseProjectorSreenInfo");
        return "投屏 " + args.getInt("") + " · " + (info == null ? "" : info.getFilepath());
    }

    /** Ends this projection, so that the lesson can begin again: the chat takes the screen off. */
    public void restart() {
        if (getActivity() instanceof CourseChatActivity) {
            ((CourseChatActivity) getActivity()).removeFragmentAndReset(this);
        }
    }
}
