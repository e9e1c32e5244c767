/*
 * Builds a grid of option names from one of two fixed arrays of string ids. It forwards taps, the
 * library link and cancel to the listener. The listener is read when each click happens, so it can
 * be set after the view exists. With no listener, taps do nothing. The library link is shown only
 * in course mode.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker of what to add: for a course (argument type 0) the kinds of course missions, else the
 * kinds of attachments. A choice is handed to the listener as its name's string id; the course
 * picker also opens the personal mission library; cancel dismisses the picker.
 */
public class AttachmentFragment extends Fragment {

    public interface AttachmentListener {
        void onAttachSelected(int attachType);

        void onFragmentDismissed();

        void onOpenPersonalLibrary();
    }

    /**
     * Each entry serves both as the grid label and as the value passed to onAttachSelected, so the
     * order here sets both the on-screen order and the position-to-choice mapping.
     */
    private static final int[] COURSE_ITEMS = {R.string.attach_missions, R.string.attach_sign_in,
            R.string.attach_vote_question, R.string.attach_preemptive_answer, R.string.attach_sel_person,
            R.string.attach_discuss_mission, R.string.attach_group_mission, R.string.attach_grade,
            R.string.attach_test_mission, R.string.attach_live, R.string.attach_mission_ppt, R.string.attach_thesis,
            R.string.attach_knowledge, R.string.attach_datum};
    private static final int[] ATTACH_ITEMS = {R.string.attach_take_pic, R.string.attach_picture,
            R.string.attach_note, R.string.attach_my, R.string.attach_qa, R.string.attach_topic,
            R.string.attach_red_packet, R.string.attach_grouplist, R.string.attach_wechat, R.string.attach_yun_pan};

    private AttachmentListener listener;

    public void setAttachmentListener(AttachmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attachment, container, false);
        // Missing arguments, or a Bundle without "type" (getInt returns 0), both select the course
        // picker; any other type selects the attachments picker.
        boolean course = getArguments() == null || getArguments().getInt("type") == 0;
        // Final, so the click listener can map a position back to the string id it shows.
        final int[] items = course ? COURSE_ITEMS : ATTACH_ITEMS;
        List<String> names = new ArrayList<String>();
        for (int item : items) {
            // The names are built in the same order as items, so grid position i stands for
            // items[i].
            names.add(getString(item));
        }
        GridView grid = (GridView) view.findViewById(R.id.gv_attachment);
        grid.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_attachment, names));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A null listener makes taps do nothing. The field is read at click time, so
                // setAttachmentListener may be called after onCreateView.
                if (listener != null) {
                    listener.onAttachSelected(items[position]);
                }
            }
        });
        View library = view.findViewById(R.id.tv_personal_library);
        // The link is hidden in the attachments picker, but it keeps its click listener either
        // way.
        library.setVisibility(course ? View.VISIBLE : View.GONE);
        library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenPersonalLibrary();
                }
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment does not remove itself here; dismissing is left to the listener.
                if (listener != null) {
                    listener.onFragmentDismissed();
                }
            }
        });
        return view;
    }
}
