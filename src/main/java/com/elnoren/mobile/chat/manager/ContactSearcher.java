/*
 * Finds contacts whose name, phone, email or description contains a search key. The contact list
 * is static, so all instances share it. When that list is filled and a key is given, the list is
 * filtered in memory and the callback gets the result at once, without onPreExecute. Otherwise a
 * ContactLoader runs with the key, and ContactLoaderListener forwards its callbacks. loadContacts
 * must finish once before searches can be served from memory.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.common.BaseContextHelper;
import com.elnoren.mobile.contacts.ContactLoader;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.fanzhou.task.AsyncTaskListener;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactSearcher extends BaseContextHelper {

    /**
     * Starts empty and is replaced only by a load that had no key, so it always holds the last
     * full contact list.
     */
    private static List<ContactPersonInfo> contactCache = new ArrayList<>();

    public ContactSearcher(Context context) {
        super(context);
    }

    /**
     * A null key always takes the loader path, which also refreshes the shared cache.
     */
    public void loadContacts(final AsyncTaskListener callback) {
        searchContacts(null,callback);
    }
    public void searchContacts(String key,final AsyncTaskListener callback) {
        // Both conditions are needed: an empty cache or an empty key falls through to the loader.
        // A key of "ann" with a filled cache is answered here.
        if (!contactCache.isEmpty()&&!TextUtils.isEmpty(key)){
            List<ContactPersonInfo> result = new ArrayList<>();
            for (int i = 0, size = contactCache.size(); i < size; i++) {
                ContactPersonInfo contactPersonInfo = contactCache.get(i);
                if (matchesContact(contactPersonInfo, key)) {
                    result.add(contactPersonInfo);
                }
            }
            if (callback!=null)
                callback.onPostExecute(result);
        }else {
            ContactLoader loader = new ContactLoader(context);
            ContactLoaderListener loaderListener = new ContactLoaderListener();
            loaderListener.setCallback(callback);
            loaderListener.key = key;
            loader.setTaskListener(loaderListener);
            loader.startLoad(new String[]{key});
        }
    }
    /**
     * A contact matches if any one of the four fields contains the key.
     */
    private boolean matchesContact(ContactPersonInfo contactPersonInfo, String searchText) {
        return containsText(contactPersonInfo.getName(), searchText)
                || containsText(contactPersonInfo.getPhone(), searchText)
                || containsText(contactPersonInfo.getEmail(), searchText)
                || containsText(contactPersonInfo.getShowDesc(), searchText);
    }

    private boolean containsText(String text, String searchText) {
        // A blank field never matches. Both sides are lowercased, so a key of "ANN" matches the
        // name "Joanna".
        return StringUtils.isBlank(text) ? false : text.toLowerCase().contains(searchText.toLowerCase());
    }


    /**
     * Inner (non-static) listener; it remembers the key so that onPostExecute can tell a full load
     * from a keyed search.
     */
    class ContactLoaderListener extends TaskCallback {

        private AsyncTaskListener callback;
        private String key;

        public void setCallback(AsyncTaskListener callback) {
            this.callback = callback;
        }

        @Override
        public void onPreExecute() {
            if (callback!=null)
                callback.onPreExecute();
        }

        @Override
        public void onPostExecute(Object result) {
            // Only a full load (no search key) replaces the shared cache, so later cached
            // searches filter the complete contact list.
            if (result instanceof List && TextUtils.isEmpty(key))
                contactCache= (List<ContactPersonInfo>) result;
            if (callback!=null)
                callback.onPostExecute(result);
        }
    }
}
