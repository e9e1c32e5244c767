/*
 * Answers a lookup by uid through a callback. The logged-in user's own uid is answered at once
 * from LoginManager's UserInfo. Any other uid starts a ContactLoader whose whole result list is
 * scanned for that uid. One shared instance holds the application context.
 */
package com.elnoren.mobile.contacts.manager;

import android.content.Context;

import com.elnoren.mobile.contacts.ContactLoader;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.task.AsyncTaskListener;

import java.util.List;

/**
 * Finds a contact of the logged-in user by uid, from the contacts the server lists, or the
 * logged-in user itself; a uid that is neither is not answered.
 */
public class ContactInfoManager {

    /**
     * Called at most once per loadContact call, and not at all when no contact matches.
     */
    public interface OnContactLoadedListener {
        void onContactLoaded(ContactPersonInfo info);
    }

    private static ContactInfoManager instance;
    private final Context context;

    private ContactInfoManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ContactInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactInfoManager(context);
        }
        return instance;
    }

    public void loadContact(final String uid, final OnContactLoadedListener listener) {
        UserInfo user = LoginManager.getInstance(context).getUserInfo();
        // The own-user path runs synchronously on the caller's thread. Only uid, puid and name are
        // filled; every other field keeps its default.
        if (user != null && uid != null && uid.equals(user.getId())) {
            ContactPersonInfo own = new ContactPersonInfo();
            own.setUid(user.getId());
            own.setPuid(user.getPuid());
            own.setName(user.getRealName());
            listener.onContactLoaded(own);
            return;
        }
        // A new loader per call, so concurrent lookups do not share listeners.
        ContactLoader loader = new ContactLoader(context);
        loader.setTaskListener(new AsyncTaskListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onPostExecute(Object result) {
                // The result is taken as a List of ContactPersonInfo. The first entry whose uid is
                // equal wins, and the rest are not checked.
                for (ContactPersonInfo info : (List<ContactPersonInfo>) result) {
                    if (uid != null && uid.equals(info.getUid())) {
                        listener.onContactLoaded(info);
                        return;
                    }
                }
            }

            @Override
            public void onUpdateProgress(Object progress) {
            }
        });
        // The loader is started with a single null argument.
        loader.startLoad(new String[]{null});
    }
}
