/*
 * Both buttons go through openAndFinish, which opens the given URL in the web viewer under the
 * bind_unit_title title. The dialog closes on either tap, whether or not a page was opened.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * Asks the user to bind a unit account (args "bindUrl", "ignoreUrl"): binding opens the bind
 * page, ignoring opens the ignore page when there is one.
 */
public class BinderUnitDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binder_unit_dialog);
        Bundle args = getIntent().getBundleExtra("args");
        // Without an "args" bundle both URLs stay null, so each button only closes the dialog.
        final String bindUrl = args != null ? args.getString("bindUrl") : null;
        final String ignoreUrl = args != null ? args.getString("ignoreUrl") : null;
        findViewById(R.id.btnBind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAndFinish(bindUrl);
            }
        });
        findViewById(R.id.btnIgnore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAndFinish(ignoreUrl);
            }
        });
    }

    private void openAndFinish(String url) {
        // A null or empty URL skips the page but still finishes, so ignoring with no ignoreUrl
        // simply dismisses the dialog.
        if (!TextUtils.isEmpty(url)) {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(url);
            params.setTitle(getString(R.string.bind_unit_title));
            startActivity(new Intent(this, WebAppViewerActivity.class).putExtra("webViewerParams", params));
        }
        finish();
    }
}
