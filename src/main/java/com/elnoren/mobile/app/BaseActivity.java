package com.elnoren.mobile.app;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends FragmentActivity {

    public void hideSoftInput() {
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Opens the screen or fragment the intent names. */
    public void startFragment(android.content.Intent intent) {
        ActivityLauncher.launch(this, intent);
    }

    /** Opens the screen or fragment the intent names, for a result to this activity. */
    public void startFragmentForResult(android.content.Intent intent, int requestCode) {
        ActivityLauncher.launchForResult(this, intent, requestCode);
    }
}
