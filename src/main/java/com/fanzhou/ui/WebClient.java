package com.fanzhou.ui;

/**
 * What a web viewer offers the JS protocols of the page it shows.
 */
public interface WebClient {

    /** Loads the current page again. */
    void reload();

    /** Goes back to the first page the viewer opened. */
    void backToHome();

    void showLoading(String message);

    void hideLoading();

    /** Hands data to the page under a name (a protocol's result or notice). */
    void callJs(String name, String data);
}
