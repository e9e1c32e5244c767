package com.elnoren.mobile.webapp.ui;

/**
 * The plain web viewer that help and account pages open in; it shows them as
 * {@link WebAppViewerActivity} does.
 */
public class WebAppCommonViewer extends WebAppViewerActivity {
}
