package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A lesson screen shown over a course's chat: it shows the lesson it is handed (the text that
 * describe() makes of its arguments).
 */
public class ScreenFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setPadding(24, 24, 24, 24);
        view.setBackgroundColor(0xFF20303F);
        view.setTextColor(0xFFFFFFFF);
        view.setText(describe(getArguments() == null ? new Bundle() : getArguments()));
        return view;
    }

    protected CharSequence describe(Bundle args) {
        return "";
    }

    /** Stops the lesson screen: it is taken off its screen. */
    public void stop() {
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
