package com.elnoren.mobile.webapp.ui;

/**
 * The web pages' loading state. The course list calls dismiss() once it has changed the list
 * natively (a move, a delete, a folder made or renamed); no native loading notice is up by then,
 * so there is nothing to take down yet.
 */
public final class WebAppLoader {

    private static final WebAppLoader INSTANCE = new WebAppLoader();

    private WebAppLoader() {
    }

    public static WebAppLoader getInstance() {
        return INSTANCE;
    }

    public void dismiss() {
    }
}
