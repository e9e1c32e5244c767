/*
 * Hosts a WebView whose page reaches native protocols through one bridge. JsBridge receives a call
 * and moves it to the main thread. dispatch then looks up the protocol by name, checks that the
 * page still matches the params' origin and that the data parses as JSON, and hands the call on.
 * Protocols answer through callJs, which evaluates jsBridge.trigger in the page. The same protocol
 * map also receives activity results and the exit notice on destroy.
 */
package com.elnoren.mobile.webapp.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.JsProtocolRegistry;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsProtocol;
import com.fanzhou.ui.WebClient;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

/**
 * Shows a server page with its title, and gives a page that may use the client's tools
 * (a useClientTool other than 0) the client's JS protocols: the page
 * calls {@code androidjsbridge.postNotification(name, json)}, and answers come back through
 * {@code jsBridge.trigger(name, data)}.
 */
public class WebAppViewerFragment extends Fragment implements WebClient {

    /** Hears the page scroll. */
    public interface OnScrollListener {
        void onScroll(WebView webView);
    }

    public static final String EXTRA_PARAMS = "webViewerParams";
    static final String BRIDGE_NAME = "androidjsbridge";
    private static final String TAG = "WebAppViewer";

    private WebViewerParams params;
    private WebView webView;
    private TextView titleView;
    private TextView loadingView;
    /**
     * The map is empty until loadParams runs, so any call that arrives earlier finds no protocol
     * and is refused.
     */
    private Map<String, BaseJsProtocol> protocols = Collections.emptyMap();
    /**
     * Bound to the main looper so that bridge calls, which arrive on another thread, touch the
     * views and protocols on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnScrollListener scrollListener;

    public static WebAppViewerFragment newInstance(WebViewerParams params) {
        WebAppViewerFragment fragment = new WebAppViewerFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_PARAMS, params);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_app_viewer, container, false);
        params = getArguments() != null ? (WebViewerParams) getArguments().getParcelable(EXTRA_PARAMS) : null;
        // Missing arguments fall back to empty params: useClientTool 0 gives no protocols, and
        // with no html or URL nothing is loaded.
        if (params == null) {
            params = new WebViewerParams();
        }
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        loadingView = (TextView) view.findViewById(R.id.tvLoading);
        webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The bridge is added for every page; when useClientTool is 0 the map is empty and
        // dispatch refuses each call.
        webView.addJavascriptInterface(new JsBridge(), BRIDGE_NAME);
        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                if (scrollListener != null) {
                    scrollListener.onScroll(webView);
                }
            }
        });
        loadParams(params, true);
        return view;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /** Shows the page of these params; the page loads again only when reload is true. */
    public void loadParams(WebViewerParams params, boolean reload) {
        // Every call builds new protocol instances and replaces the previous map.
        this.params = params;
        // only a page that may use the client's tools gets the protocols
        protocols = params.getUseClientTool() != 0 ? JsProtocolRegistry.create(getActivity(), this)
                : Collections.<String, BaseJsProtocol>emptyMap();
        titleView.setText(params.getTitle());
        // Inline html takes precedence over the URL; when reload is false, only the params,
        // protocols and title change.
        if (reload && !TextUtils.isEmpty(params.getHtml())) {
            webView.loadDataWithBaseURL(null, params.getHtml(), "text/html", "UTF-8", null);
        } else if (reload && !TextUtils.isEmpty(params.getUrl())) {
            if (!TextUtils.isEmpty(params.getPostData())) {
                // Post data is sent as its UTF-8 bytes, so a=1&b=2 becomes 7 bytes, and the URL is
                // loaded by POST instead of GET.
                webView.postUrl(params.getUrl(), params.getPostData().getBytes(java.nio.charset.Charset.forName("UTF-8")));
            } else {
                webView.loadUrl(params.getUrl());
            }
        }
    }

    /** Gives the page the client's tools (its JS protocols), or takes them away. */
    public void setClientToolEnabled(boolean enabled) {
        // Enabling replaces the map with new instances, so any state held by the former protocols
        // is dropped.
        protocols = enabled ? JsProtocolRegistry.create(getActivity(), this)
                : Collections.<String, BaseJsProtocol>emptyMap();
    }

    public void scrollToTop() {
        scrollWebTo(0, 0);
    }

    public void scrollWebTo(int x, int y) {
        webView.scrollTo(x, y);
    }

    /** Tells the page how many subscribed news items arrived unread. */
    public void notifyRssUpdate(int count) {
        // With count 3, the page receives the name CLIENT_RSS_UPDATE and the data {"count":3} as a
        // string.
        callJs("CLIENT_RSS_UPDATE", "{\"count\":" + count + "}");
    }

    /** Runs the page's call in the protocol registered under its name. */
    boolean dispatch(String name, String data) {
        // Three checks run in order, and each failure logs and returns false: the name must be
        // known, the page must still match the params, and the data must be empty or valid JSON.
        BaseJsProtocol protocol = protocols.get(name);
        if (protocol == null) {
            Log.w(TAG, "no protocol named " + name);
            return false;
        }
        if (!isTrustedPage()) {
            Log.w(TAG, name + ": current page is not the page of these params");
            return false;
        }
        // Null or empty data passes without parsing, while "abc" fails because it is tried as a
        // JSONObject.
        if (!TextUtils.isEmpty(data) && !isJson(data)) {
            Log.w(TAG, name + ": data is not JSON");
            return false;
        }
        protocol.handleRequest(data);
        return true;
    }

    private boolean isTrustedPage() {
        // A null URL becomes the text "null", which parses with no scheme, so the check fails.
        Uri current = Uri.parse(String.valueOf(webView.getUrl()));
        // A page built from html is accepted only while the WebView shows an about: or data: URL.
        if (!TextUtils.isEmpty(params.getHtml())) {
            return "about".equalsIgnoreCase(current.getScheme()) || "data".equalsIgnoreCase(current.getScheme());
        }
        Uri trusted = Uri.parse(String.valueOf(params.getUrl()));
        // Scheme, host and port must match, while path and query may differ. A URL with no port
        // gives -1, so it does not match the same URL with :443 written out.
        return current.getScheme() != null && current.getScheme().equalsIgnoreCase(trusted.getScheme())
                && current.getHost() != null && current.getHost().equalsIgnoreCase(trusted.getHost())
                && current.getPort() == trusted.getPort();
    }

    private static boolean isJson(String data) {
        try {
            // Only the first non-blank character picks the parser: [ tries an array, and anything
            // else is tried as an object.
            if (data.trim().startsWith("[")) {
                new JSONArray(data);
            } else {
                new JSONObject(data);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every protocol receives every result, so each one must recognise its own results by
        // request code.
        for (BaseJsProtocol protocol : protocols.values()) {
            protocol.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // The protocols are told of the exit before the fragment itself is torn down.
        for (BaseJsProtocol protocol : protocols.values()) {
            protocol.onExit();
        }
        super.onDestroy();
    }

    @Override
    public void reload() {
        webView.reload();
    }

    @Override
    public void backToHome() {
        // Goes back to the params' URL by GET, even when the page was first opened by POST or from
        // html.
        webView.loadUrl(params.getUrl());
    }

    @Override
    public void showLoading(String message) {
        loadingView.setText(message);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void callJs(String name, String data) {
        // Both arguments are quoted as JS string literals. The data therefore reaches
        // jsBridge.trigger as a string the page must parse, and quotes inside it cannot end the
        // call early.
        webView.evaluateJavascript("jsBridge.trigger(" + JSONObject.quote(name) + ", "
                + JSONObject.quote(data) + ")", null);
    }

    /** What the page's script sees as androidjsbridge; calls arrive off the main thread. */
    final class JsBridge {
        @JavascriptInterface
        public void postNotification(final String name, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Skips calls that arrive after the fragment was removed, when its views and
                    // activity are gone.
                    if (isAdded()) {
                        dispatch(name, data);
                    }
                }
            });
        }
    }
}
