package com.elnoren.mobile.account;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.fanzhou.util.ToastUtil;

/**
 * What the login screens do in cases they share.
 */
final class AccountHelper {

    private AccountHelper() {
    }

    /** The unit has no login address for this kind of account: the user is told so. */
    static void onLoginUrlMissing(Activity activity) {
        ToastUtil.showToast(activity, R.string.login_url_missing);
    }
}
