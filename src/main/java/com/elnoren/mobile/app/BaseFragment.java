package com.elnoren.mobile.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fragment {

    /** True when the fragment shows search results (its screen sets it before the view is made). */
    protected boolean searchMode;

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

    /** Opens the fragment or screen the intent names for a result, which comes back to this fragment. */
    public void startFragmentForResult(Intent intent, int requestCode) {
        ActivityLauncher.launchForResult(getActivity(), intent, requestCode);
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    /** The search's keyword changed. */
    public void setKeyword(String keyword) {
    }

    /** Before the fragment's screen goes (e.g. to open a result): the soft keyboard goes too. */
    public void onBackPressedCleanup() {
        hideSoftInput();
    }

    /** Shows a count on a confirm button ("确定(2)"), enabled only when the count is above 0. */
    public void updateCountButton(Button button, int count) {
        button.setText(count > 0 ? "确定(" + count + ")" : "确定");
        button.setEnabled(count > 0);
        button.setVisibility(View.VISIBLE);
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
