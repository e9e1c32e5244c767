package com.elnoren.mobile.webapp.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.webapp.WebViewerParams;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Test support: opens a page in the web viewer and plays the page's script, calling the bridge
 * as the page would and reading what the app hands back to the page.
 */
final class PageDriver {

    final ActivityController<? extends WebAppViewerActivity> controller;
    final WebAppViewerActivity activity;
    final WebAppViewerFragment viewer;

    private PageDriver(ActivityController<? extends WebAppViewerActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        idle();
        this.viewer = (WebAppViewerFragment) activity.getSupportFragmentManager()
                .findFragmentById(com.elnoren.mobile.R.id.fl_container);
    }

    static Intent intentFor(Class<? extends WebAppViewerActivity> screen, String url, String title) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(title);
        params.setUseClientTool(1);
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen)
                .putExtra("webViewerParams", params);
    }

    static PageDriver open(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<? extends WebAppViewerActivity> screen = (Class<? extends WebAppViewerActivity>)
                classOf(intent);
        return new PageDriver(Robolectric.buildActivity(screen, intent).setup());
    }

    static PageDriver open(String url) {
        return open(intentFor(WebAppViewerActivity.class, url, "page"));
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The page calls androidjsbridge.postNotification(name, json), a second after the last call,
     * so that it is not taken for a repeated tap.
     */
    void call(String name, String json) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(viewer.getWebView()).getJavascriptInterface(WebAppViewerFragment.BRIDGE_NAME);
        bridge.postNotification(name, json);
        idle();
    }

    /** What the app last handed to the page, e.g. jsBridge.trigger("NAME", "{...}"). */
    String lastToPage() {
        return shadowOf(viewer.getWebView()).getLastEvaluatedJavascript();
    }

    ShadowActivity screen() {
        return shadowOf((Activity) activity);
    }

    /** The screen a protocol started, as the system would see it. */
    Intent nextStarted() {
        return screen().getNextStartedActivity();
    }

    /** Answers the screen a protocol started for a result. */
    void answer(int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = screen().getNextStartedActivityForResult();
        screen().receiveResult(started.intent, resultCode, data);
        idle();
    }

    static void idle() {
        com.elnoren.mobile.TestApp.idle();
    }

    static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        com.elnoren.mobile.TestApp.idleUntil(condition);
    }
}
