package com.elnoren.mobile.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A fragment that holds a stack of child screens (a folder and its subfolders, say) in its own
 * frame; back pops the top child until only the first is left.
 */
public class ContainerFragment extends BaseFragment {

    private static final int CONTAINER_ID = 0x7f7f0001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(CONTAINER_ID);
        return frame;
    }

    /** Shows the fragment over the current one; with addToBackStack, back returns from it. */
    public void addFragment(Fragment fragment, boolean addToBackStack) {
        android.support.v4.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
                .replace(CONTAINER_ID, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /** Opens the fragment as the next level; back returns to the one below. */
    public void pushFragment(Fragment fragment) {
        addFragment(fragment, true);
    }

    @Override
    public boolean canGoBack() {
        return getChildFragmentManager().getBackStackEntryCount() > 0;
    }

    @Override
    public boolean onBackPressed() {
        FragmentManager manager = getChildFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate();
            return true;
        }
        return false;
    }
}
