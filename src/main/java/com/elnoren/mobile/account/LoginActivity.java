/*
 * Shows the login screen as a fragment inside one container and stacks the other-account login
 * page on top of it. Activity results are passed on to the UMeng share SDK. Back closes the
 * stacked page first and otherwise moves the task to the background.
 */
package com.elnoren.mobile.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.umeng.socialize.UMShareAPI;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity {

    private LoginFragment loginFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        loginFragment = LoginFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().add(R.id.fl_container, loginFragment, LoginFragment.class.getSimpleName()).commit();
    }

    /**
     * 跳转至其他账号登录
     */
    public void showAccountFragment() {
        // The new page is added over the login fragment rather than replacing it, and is recorded
        // on the back stack so onBackPressed can pop it. The four animations are enter, exit,
        // pop-enter and pop-exit: the page slides in from the right, slides back out on Back, and
        // the login page holds still.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.activity_slide_in_right,
                        R.anim.hold, R.anim.hold,
                        R.anim.activity_slide_out_right)
                .addToBackStack(OtherLoginFragment.class.getSimpleName())
                .add(R.id.fl_container, OtherLoginFragment.newInstance(), null)
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMShareAPI needs the result of a third-party authorization screen it started, so every
        // result reaching this activity is forwarded to it after the default handling.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the other-login page; on the login page itself it sends the task to
        // the background and never calls super, so the activity is not finished.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        this.moveTaskToBack(true);
    }
}
