/*
 * Fills the introduction tab from the LiveParams in the fragment's arguments, setting the title
 * and introduction text views once, when the view is created.
 */
package com.elnoren.mobile.live;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.core.CoreBaseFragment;
import com.elnoren.mobile.R;

/**
 * The live's introduction tab: its title and introduction from the "live_params" argument.
 */
public class LiveIntroFragment extends CoreBaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_intro, container, false);
        // A LiveParams must be in the arguments under this key before the view is made; the title
        // and introduction are read from it unchecked.
        LiveParams liveParams = getArguments().getParcelable("live_params");
        ((TextView) findView(view, R.id.tv_live_title)).setText(liveParams.getLiveTitle());
        ((TextView) findView(view, R.id.tv_live_intro)).setText(liveParams.getLiveIntroduce());
        return view;
    }
}
