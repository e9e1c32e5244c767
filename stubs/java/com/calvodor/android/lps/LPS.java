package com.calvodor.android.lps;

import android.content.Context;

/**
 * Stand-in for the LPS long-poll push client, which holds a connection to the messaging cloud's
 * push server (another machine) and wakes the app when messages wait. This plain stand-in keeps
 * the address and session it is given and whether it runs; it connects nowhere, so the SDK
 * fetches messages when it logs in and when the server says more wait.
 */
public final class LPS {

    private static boolean debug;
    private static Context context;

    private final String authority;
    private String host;
    private String port;
    private String session;
    private String userId;
    private boolean running;

    public LPS(String authority) {
        this.authority = authority;
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public synchronized void init(Context appContext, String clientId, String host, String port,
            String session, String userId) {
        this.host = host;
        this.port = port;
        this.session = session;
        this.userId = userId;
    }

    public synchronized void startLPS(String clientId, String host, String port, String session,
            String userId) {
        init(context, clientId, host, port, session, userId);
        running = true;
    }

    public synchronized void unInit() {
        running = false;
        session = null;
    }

}
