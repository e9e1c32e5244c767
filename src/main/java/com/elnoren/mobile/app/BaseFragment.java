package com.elnoren.mobile.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fragment {

    /** True when the fragment is no longer attached to a live screen. */
    public boolean isFinishing() {
        FragmentActivity activity = getActivity();
        return activity == null || activity.isFinishing() || isRemoving() || isDetached();
    }

    /** Back was pressed on the screen; true when the fragment handled it. */
    public boolean onBackPressed() {
        return false;
    }

    /** True when back would stay inside this fragment (a level up in it, say). */
    public boolean canGoBack() {
        return false;
    }

    /**
     * Opens the fragment the intent names (new Intent(context, SomeFragment.class)) on a screen of
     * its own, with the intent's extras as its arguments.
     */
    public void startFragment(Intent intent) {
        ActivityLauncher.launch(getActivity(), intent);
    }

    /** The fragments shown over this one in its container. */
    public FragmentStack getFragmentStack() {
        return new FragmentStack(this);
    }

    /** The fragment's tab was shown (true) or hidden (false). */
    public void onVisibilityChanged(boolean show) {
    }

    public void hideSoftInput() {
        FragmentActivity activity = getActivity();
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
