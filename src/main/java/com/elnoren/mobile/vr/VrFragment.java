/*
 * Creates a full-screen WebView in code, with no layout file, turns on JavaScript and loads the
 * URL passed in the fragment arguments under "vrUrl"; that WebView is the fragment's whole view.
 */
package com.elnoren.mobile.vr;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;

/**
 * A unit home page in VR mode: the page under "vrUrl", full screen.
 */
public class VrFragment extends Fragment {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getArguments().getString("vrUrl"));
        return webView;
    }
}
