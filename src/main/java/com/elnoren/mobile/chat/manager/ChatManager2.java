/*
 * A lazily created singleton that owns one CXIM client for the current login uid, and every public
 * method goes through client(). On each call client() compares the stored client's uid with
 * LoginManager's; on a mismatch the old client is logged out and replaced. The method is
 * synchronized, so concurrent callers see one client.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.login.LoginManager;
import com.ndk.cxim.CXIMChatManager;
import com.ndk.cxim.CXIMChatRoomManager;
import com.ndk.cxim.CXIMClient;

/**
 * The app's CXIM connection (live chat rooms): logged in as the app's logged-in user, again
 * whenever that user changes.
 */
public class ChatManager2 {
    private static ChatManager2 instance;

    private final Context context;
    private CXIMClient client;

    private ChatManager2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ChatManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new ChatManager2(context);
        }
        return instance;
    }

    private synchronized CXIMClient client() {
        String uid = LoginManager.getInstance(context).getUid();
        // For example, if user A's client exists and B is now logged in, A's client is logged out
        // and a new client is built for B.
        if (client == null || !client.getUid().equals(uid)) {
            if (client != null) {
                client.logout();
            }
            client = new CXIMClient(uid);
        }
        // An empty uid, with nobody logged in, still yields a client but skips login. Otherwise
        // login() is called on every access, not only when the client is new.
        if (uid.length() > 0) {
            client.login();
        }
        return client;
    }

    public boolean isConnected() {
        return client().isConnected();
    }

    public CXIMChatManager getChatManager() {
        return client().getChatManager();
    }

    public CXIMChatRoomManager getChatRoomManager() {
        return client().getChatRoomManager();
    }
}
