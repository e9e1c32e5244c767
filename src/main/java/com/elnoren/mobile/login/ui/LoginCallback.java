package com.elnoren.mobile.login.ui;

import com.elnoren.mobile.login.LoginResult;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;

/**
 * Hears how a login through {@link AccountService} goes; each screen overrides what it needs.
 */
public abstract class LoginCallback {

    public void onLoginStart() {
    }

    public void onLoginSuccess(UnitInfo unit, UserInfo user) {
    }

    /** The login failed; result is null when there is no answer to show. */
    public void onLoginFailed(LoginResult result) {
    }

    public void onCancel() {
    }
}
