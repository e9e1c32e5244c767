package com.android.common;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseActivity;

/**
 * A screen that loads its data off the main thread: load() runs doInBackground on a worker and
 * hands its answer to loadSuccess on the main thread, unless the screen is finishing by then.
 */
public abstract class BaseHttpLoadActivity extends BaseActivity {

    private int tabIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** Loads the current tab's data. */
    protected void load() {
        load(true);
    }

    /** Loads the current tab's data; showLoading false reloads quietly. */
    protected void load(boolean showLoading) {
        final int tab = tabIndex;
        new Thread() {
            @Override
            public void run() {
                final Object result = doInBackground(tab);
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                loadSuccess(tab, result);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    protected abstract Object doInBackground(int tabIndex);

    protected abstract void loadSuccess(int tabIndex, Object result);
}
