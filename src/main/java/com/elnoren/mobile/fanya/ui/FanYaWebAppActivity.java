package com.elnoren.mobile.fanya.ui;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * The course area's web viewer: course pages open here as in the app's web viewer, with the
 * "webViewerParams" extra.
 */
public class FanYaWebAppActivity extends WebAppViewerActivity {
}
