package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elnoren.mobile.webapp.JsProtocol;
import com.fanzhou.ui.WebClient;

/**
 * Base of the protocols a page calls by name: it holds the viewer's activity and client, and
 * answers the page under the protocol's name.
 */
public abstract class BaseJsProtocol {

    /** A player bar the viewer may show while audio plays. */
    public interface AudioPlayerView {
        void setAudioPlayerVisible(boolean visible);
    }

    protected Activity activity;
    protected WebClient client;
    protected String callbackName;
    protected AudioPlayerView playerView;

    public BaseJsProtocol(Activity activity, WebClient client) {
        this.activity = activity;
        this.client = client;
        this.callbackName = getProtocolName();
    }

    public Activity getActivity() {
        return activity;
    }

    /** The name in the class's @JsProtocol. */
    public String getProtocolName() {
        return getClass().getAnnotation(JsProtocol.class).name();
    }

    public boolean matchesProtocol(String protocolName) {
        return getProtocolName().equals(protocolName);
    }

    /** The page's call, with its JSON data. */
    public void handleRequest(String data) {
        handleCall(data);
    }

    public void handleCall(String data) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The viewer is closing. */
    public void onExit() {
    }

    /** Readies the screen for a menu of the client's over the page: closes the soft keyboard. */
    protected void prepare() {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    protected void startForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    protected void callJs(String name, String data) {
        client.callJs(name, data);
    }

    /** Answers the page under this protocol's name. */
    protected void sendResult(String data) {
        callJs(callbackName, data);
    }
}
