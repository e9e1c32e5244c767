/*
 * Hosts the folder picker: it builds the first FolderSelectFragment from its own arguments and
 * adds it as the starting child, and that child pushes deeper folder levels onto this container.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FolderSelectHostFragment extends CloudDiskHostFragment {

    private FolderSelectFragment folderFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The same Bundle goes unchanged to the child, so this host must be created with the mode,
        // token and move list keys the child reads.
        Bundle args = getArguments();
        folderFragment = (FolderSelectFragment) FolderSelectFragment.newInstance(args);
        addFragment(folderFragment, false);
        return rootView;
    }

    public static FolderSelectHostFragment newInstance(Bundle args) {
        FolderSelectHostFragment fragment =  new FolderSelectHostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
