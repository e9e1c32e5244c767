package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.elnoren.mobile.account.AccountUtils;
import com.elnoren.mobile.account.LoginActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.LoginResult;
import com.elnoren.mobile.rights.RightsManager;
import com.elnoren.mobile.unit.UnitInfo;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.NetworkUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Logs the user in: a login screen hands it the URL the passport server gave (or a unit's login
 * URL), and the service fetches the user from it, keeps the login in {@link LoginManager}, loads
 * the user's rights and the home unit the server names, and tells the screens' callbacks how it
 * went (and the unit listeners when the user's unit changed).
 */
public class AccountService extends Service {

    private final AccountBinder binder = new AccountBinder();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    public class AccountBinder extends Binder {

        private final List<LoginCallback> callbacks = new CopyOnWriteArrayList<LoginCallback>();
        private final List<UnitChangeListener> unitListeners = new CopyOnWriteArrayList<UnitChangeListener>();

        public void addLoginCallback(LoginCallback callback) {
            callbacks.add(callback);
        }

        public void removeLoginCallback(LoginCallback callback) {
            callbacks.remove(callback);
        }

        public void registerUnitChangeListener(UnitChangeListener listener) {
            unitListeners.add(listener);
        }

        public void unregisterUnitChangeListener(UnitChangeListener listener) {
            unitListeners.remove(listener);
        }

        /**
         * True when nobody is logged in: the login page then opens for requestCode, and the
         * caller waits for its answer.
         */
        public boolean requireLogin(Activity activity, int requestCode, int flags) {
            if (LoginManager.getInstance(activity).isLoggedIn()) {
                return false;
            }
            AccountUtils.startLoginForResult(activity, requestCode);
            return true;
        }

        /** Logs in with the user the URL answers; accountType is the kind of account it is. */
        public void loginByUrl(Activity activity, final String url, final int accountType) {
            for (LoginCallback callback : callbacks) {
                callback.onLoginStart();
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    LoginResult result;
                    try {
                        result = JsonHelper.getInstance().fromJson(NetworkUtils.fetchString(url), LoginResult.class);
                    } catch (Exception e) {
                        result = new LoginResult();
                        result.setErrorInfo(e);
                    }
                    final LoginResult answer = result;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finishLogin(answer, accountType);
                        }
                    });
                }
            });
        }

        private void finishLogin(LoginResult result, int accountType) {
            if (result != null && result.getResultCode() == 1 && result.getUser() != null) {
                result.getUser().setAccountType(accountType);
                LoginManager manager = LoginManager.getInstance(AccountService.this);
                UnitInfo before = manager.getUnitInfo();
                manager.saveLogin(result);
                if (result.getInviteUnit() != null) {
                    getSharedPreferences("inviteUnit", MODE_PRIVATE).edit()
                            .putString("json", result.getInviteUnit().toString()).apply();
                }
                RightsManager.getInstance(AccountService.this).loadRights();
                for (LoginCallback callback : callbacks) {
                    callback.onLoginSuccess(result.getUnit(), result.getUser());
                }
                if (before != null && result.getUnit() != null && !before.getId().equals(result.getUnit().getId())) {
                    for (UnitChangeListener listener : unitListeners) {
                        listener.onUnitChanged();
                    }
                }
            } else {
                for (LoginCallback callback : callbacks) {
                    callback.onLoginFailed(result);
                }
            }
        }

        /**
         * Handles what a screen cannot: a login that is no longer valid (code -5) is forgotten
         * and the login page opens.
         */
        public void handleLoginError(Activity activity, LoginResult result) {
            if (result.getResultCode() == LoginResult.CODE_SESSION_INVALID) {
                LoginManager.getInstance(activity).logout();
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }
        }
    }
}
