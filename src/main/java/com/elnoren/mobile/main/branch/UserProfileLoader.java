/*
 * Fetches the signed-in user's profile through a support LoaderManager and passes it to a
 * ProfileCallback. loadUserProfile builds the profile URL from the user's id and starts a
 * MsgLoader under a fixed id. When a result arrives, the inner callbacks destroy that loader and
 * pass the profile on only when the result code is 1.
 */
package com.elnoren.mobile.main.branch;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.loader.MsgLoader;
import com.fanzhou.to.TMsg;

public class UserProfileLoader {

    public static final int LOADER_ID = 0xff23;

    public interface ProfileCallback {

        public void onProfileLoaded(UserProfile userProfile);
    }

    private ProfileCallback callback;

    public void loadUserProfile(Context context, LoaderManager loaderManager) {
        // Destroying the loader first makes initLoader create a new one with these arguments
        // instead of reusing a loader left under the same id.
        loaderManager.destroyLoader(LOADER_ID);
        UserInfo userInfo = LoginManager.getInstance(context).getUserInfo();
        // With no login, nothing loads and the callback is never called.
        if (userInfo == null) {
            return;
        }
        // The user's id fills both parameters of the profile URL.
        String url = ApiUrls.getProfileUrl(userInfo.getId(), userInfo.getId());
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_ID, args, new ProfileLoaderCallbacks(context, loaderManager));
    }

    public void setCallback(ProfileCallback callback) {
        this.callback = callback;
    }

    private class ProfileLoaderCallbacks implements LoaderManager.LoaderCallbacks<TMsg<UserProfile>> {

        LoaderManager loaderManager;

        private Context context;

        public ProfileLoaderCallbacks(Context context, LoaderManager loaderManager) {
            this.context = context;
            this.loaderManager = loaderManager;
        }

        @Override
        public Loader<TMsg<UserProfile>> onCreateLoader(int id, Bundle args) {
            Loader<TMsg<UserProfile>> loader = null;
            // Any other id gets a null loader.
            if (id == LOADER_ID) {
                loader = new MsgLoader<>(context, args, UserProfile.class, false);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<UserProfile>> loader, TMsg<UserProfile> groupListResult) {
            onProfileResult(loader, groupListResult);
        }

        public void onProfileResult(Loader<TMsg<UserProfile>> loader, TMsg<UserProfile> data) {
            // The loader is destroyed before delivery, so the result is not redelivered and the
            // next loadUserProfile starts fresh. A result code other than 1 drops the profile
            // without calling the callback.
            loaderManager.destroyLoader(LOADER_ID);
            if (data.getResult() == 1) {
                UserProfile userProfile = data.getMsg();
                if (callback != null) {
                    callback.onProfileLoaded(userProfile);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<UserProfile>> loader) {

        }
    }
}
