/*
 * Base fragment that records its host activity when attached, looks views up without casts and
 * hides the soft keyboard.
 */
package com.elnoren.core;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Base of the app's fragments: keeps the host activity and finds views without casts.
 */
public class CoreBaseFragment extends Fragment {
    protected Activity hostActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host is an Activity; any other Context throws ClassCastException here.
        hostActivity = (Activity) context;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(View root, int id) {
        // The cast is unchecked, so a wrong T fails only where the caller assigns the result.
        return (T) root.findViewById(id);
    }

    public void hideSoftKeyboard() {
        // Does nothing before attach or when no view has focus.
        View focus = hostActivity == null ? null : hostActivity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
