package com.android.common;

import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.app.BaseFragment;

/**
 * A fragment that loads its data off the main thread: load() runs doInBackground on a worker and
 * hands its answer to loadSuccess on the main thread while the fragment is still on screen.
 */
public abstract class BaseHttpLoadFragment extends BaseFragment {

    protected void load() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                final Object result = doInBackground();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            loadSuccess(result);
                        }
                    }
                });
            }
        }.start();
    }

    protected abstract Object doInBackground();

    protected abstract void loadSuccess(Object result);

    /** The screen's back button: closes the screen that shows this fragment. */
    @Override
    public boolean onBackPressed() {
        if (getActivity() != null) {
            getActivity().finish();
        }
        return true;
    }
}
