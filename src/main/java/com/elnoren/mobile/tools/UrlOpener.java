/*
 * Builds one Intent and starts it from the given context. With inApp, WebAppViewerActivity gets a
 * WebViewerParams carrying the url under "webViewerParams". Otherwise an ACTION_VIEW intent for
 * the parsed url lets the system choose.
 */
package com.elnoren.mobile.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * Opens a link: in the app's web viewer, or in whatever app the system picks.
 */
public final class UrlOpener {

    private UrlOpener() {
    }

    public static void open(Context context, String url, boolean inApp) {
        Intent intent;
        if (inApp) {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(url);
            intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        context.startActivity(intent);
    }
}
