/*
 * Shows one user's name on a screen built in code. The text view first shows the uid taken from
 * the launching intent. A loader is then started with a URL built from the logged-in user's uid
 * and the shown user's uid, and when its answer reports success the uid is replaced with the
 * profile's name.
 */
package com.elnoren.mobile.login.ui;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.group.UserProfile;
import com.fanzhou.loader.MsgLoader;
import com.fanzhou.to.TMsg;

/**
 * A user's info screen (action PACKAGE_NAME + ".LoginInfoActivity", extra "uid"): the user's
 * name, from the server's profile of that user (the id until it comes).
 */
public class LoginInfoActivity extends BaseActivity {

    /**
     * Loader id within this activity's loader manager; initLoader with the same id reuses an
     * existing loader after a configuration change instead of starting a new one.
     */
    private static final int LOADER_PROFILE = 1;

    private TextView nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        nameView = new TextView(this);
        nameView.setTextSize(20);
        root.addView(nameView);
        setContentView(root);
        // The uid is shown at once so the screen is not blank while the profile loads; if the
        // profile never arrives, the uid stays.
        String uid = getIntent().getStringExtra("uid");
        nameView.setText(uid);
        Bundle args = new Bundle();
        args.putString("url", ApiUrls.getProfileUrl(ApiUrls.getUid(this), uid));
        getSupportLoaderManager().initLoader(LOADER_PROFILE, args, new LoaderManager.LoaderCallbacks<TMsg<UserProfile>>() {
            @Override
            public Loader<TMsg<UserProfile>> onCreateLoader(int id, Bundle loaderArgs) {
                return new MsgLoader<>(LoginInfoActivity.this, loaderArgs, UserProfile.class, false);
            }

            @Override
            public void onLoadFinished(Loader<TMsg<UserProfile>> loader, TMsg<UserProfile> data) {
                // Only a result of 1 that carries a profile counts as success; a null answer or
                // any other result leaves the uid on screen.
                if (data != null && data.getResult() == 1 && data.getMsg() != null) {
                    nameView.setText(data.getMsg().getName());
                }
            }

            @Override
            public void onLoaderReset(Loader<TMsg<UserProfile>> loader) {
            }
        });
    }
}
