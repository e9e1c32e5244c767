package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;

/** A student's slides of the lesson a class has begun. */
public class SlideFragment extends ScreenFragment {

    public static SlideFragment newInstance(Bundle args) {
        SlideFragment fragment = new SlideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected CharSequence describe(Bundle args) {
        return "课件 " + args.getInt("") + " · 班级 " + args.getString("clazzid");
    }
}
