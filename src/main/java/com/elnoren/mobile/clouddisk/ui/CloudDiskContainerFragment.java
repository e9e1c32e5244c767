package com.elnoren.mobile.clouddisk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The cloud disk as a tab or a screen of its own: its first screen is the top folder
 * (CloudDiskFragment with this fragment's arguments: editMode, comeFrom, token) and subfolders
 * stack above it.
 */
public class CloudDiskContainerFragment extends CloudDiskHostFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState == null) {
            addFragment(CloudDiskFragment.newInstance(getArguments()), false);
        }
        return view;
    }
}
