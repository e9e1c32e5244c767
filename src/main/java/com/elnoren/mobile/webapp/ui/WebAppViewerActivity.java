package com.elnoren.mobile.webapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;

/**
 * Opens the page of the WebViewerParams it is given (extra "webViewerParams") in a
 * {@link WebAppViewerFragment}.
 */
public class WebAppViewerActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_app_viewer);
        if (savedInstanceState == null) {
            WebViewerParams params = getIntent().getParcelableExtra(WebAppViewerFragment.EXTRA_PARAMS);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, WebAppViewerFragment.newInstance(params))
                    .commit();
        }
    }

    /** The page's protocols start screens through this activity; their results go back to them. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment viewer = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (viewer != null && (requestCode & 0xffff0000) == 0) {
            viewer.onActivityResult(requestCode, resultCode, data);
        }
    }
}
